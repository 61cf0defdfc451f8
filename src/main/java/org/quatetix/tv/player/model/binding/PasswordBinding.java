/*
 * Holds the views of a three-step account entry screen and drives them. Text from an on-screen
 * keyboard is appended to or trimmed from one input field, and an error line is shown or hidden.
 * Step names and descriptions are filled once, and each step switch reloads the input and advances
 * a progress line and its dots. Fields are read without null checks, so they must be populated
 * from the layout before any method is called.
 */
package org.quatetix.tv.player.model.binding;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.UserManager;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;

public class PasswordBinding {
	@Binding(id = R.id.account_label, i18n_prop = I18nProperty.USER_CURRENT_ACCOUNT_LABEL)
	public TextView  account_label;
	@Binding(id = R.id.account_value)
	public TextView  account_value;
	@Binding(id = R.id.back_btn)
	public TextView  back_btn;
	@Binding(id = R.id.input_value)
	public EditText  input_value;
	@Binding(id = R.id.step_label_bar)
	public LinearLayout  step_label_bar;
	@Binding(id = R.id.step_desc_bar)
	public LinearLayout  step_desc_bar;

	@Binding(id = R.id.line_dot_bar)
	public ConstraintLayout  line_dot_bar;
	@Binding(id = R.id.line)
	public AppCompatSeekBar line;
	@Binding(id = R.id.error_tips_bar)
	public TextView  error_tips;

	@Binding(id = R.id.keyboard_grid_layout)
	public GridLayout keyboard_grid;
	@Binding(id = R.id.fast_input_domain)
	public LinearLayout fast_input_domain;

	@Binding(id = R.id.key_cap_shift)
	public TextView    key_cap_shift;
	@Binding(id = R.id.key_delete)
	public TextView    key_delete;
	@Binding(id = R.id.key_next)
	public TextView    key_next;
	@Binding(id = R.id.guide_tips, i18n_prop = I18nProperty.GUIDE_TEXT_TIP)
	public TextView    guide_tips;
	@Binding(id = R.id.next_step_btn, i18n_prop = I18nProperty.NEXT_STEP_BTN)
	public TextView    next_step_btn;
	@Binding(id = R.id.number_1)
	public TextView    number_1;

	@Binding(id = R.string.font_caps_1, type = ResId.STRING)
	public String font_caps_1;
	@Binding(id = R.string.font_caps_2, type = ResId.STRING)
	public String font_caps_2;

	/**
	 * Removes only the last character; an empty field is left unchanged.
	 */
	public void deleteInput() {
		Editable value     = input_value.getText();
		int      valLength = value.length();
		if (valLength > 0) {
			value.delete(valLength - 1, valLength);
		}
	}

	public void appendInput(CharSequence text) {
		Editable value = input_value.getText();
		value.append(text);
	}

	public void setErrTips(String errTips) {
		error_tips.setText(errTips);
		error_tips.setVisibility(View.VISIBLE);
	}

	public void cleanErrTips() {
		error_tips.setVisibility(View.GONE);
	}

	public void setAccount(String account) {
		account_value.setText(account == null ? "" : account.trim());
	}

	/**
	 * Fixed at three steps, so the list and both bars need at least three entries. Each bar child
	 * must be a TextView, or this throws.
	 */
	public void setAllSteps(List<UserManager.Step> userSteps) {
		for (int i = 0; i < 3; i++) {
			UserManager.Step stepInfo = userSteps.get(i);
			TextView         label    = (TextView) step_label_bar.getChildAt(i);
			TextView         desc     = (TextView) step_desc_bar.getChildAt(i);
			label.setText(stepInfo.name);
			desc.setText(stepInfo.desc);
		}
	}

	/**
	 * The soft keyboard is hidden before the field is reloaded. The step's value is trimmed, and
	 * null is shown as empty.
	 */
	public void setStep(UserManager.Step activeStep) {
		Views.hideSoftInput(input_value);

		input_value.setText(activeStep.value == null ? "" : activeStep.value.trim());
		input_value.setHint(activeStep.hint);

		input_value.setInputType(activeStep.type);

		int progressMax = line.getMax();

		// Step 0 maps to one sixth, step 1 to half, and any other index to five sixths. With a max
		// of 600, progress becomes 100, 300 or 500.
		double rat =
				(activeStep.i == 0 ? 1.0 / 6 : (activeStep.i == 1 ? 1.0 / 2 : 5.0 / 6));
		line.setProgress((int) (progressMax * rat));

		// Each step owns two dots at 2i and 2i+1, so step 2 selects children 4 and 5. Dots of
		// earlier steps are not cleared here, so they stay selected.
		int doIndex = (activeStep.i * 2);

		line_dot_bar.getChildAt(doIndex).setSelected(true);
		line_dot_bar.getChildAt(doIndex + 1).setSelected(true);
	}

	/**
	 * Checks the raw, untrimmed text, so a lone space does not count as empty.
	 */
	public boolean isEmptyInput() {
		return input_value.getText().toString().isEmpty();
	}
}
