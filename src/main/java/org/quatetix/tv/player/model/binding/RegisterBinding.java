/*
 * Drives a two-step registration screen: an email step in account_step_layout, then a password
 * step with two password fields and a register button. Which field receives keyboard input is
 * tracked through each view's selected state, and the getters and navigation methods read
 * isSelected. password_step_direction records whether password-step navigation is moving toward
 * the button or back up. This lets one "next" action bounce between the two ends.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.widget.TextInputView;

public class RegisterBinding {
	@Binding(id = R.id.title, i18n_prop = I18nProperty.REGISTER_TITLE_LABEL)
	public TextView   title;
	@Binding(id = R.id.back_btn)
	public TextView   back_btn;
	@Binding(id = R.id.account_tips_label, i18n_prop = I18nProperty.REGISTER_PASSWORD_SET_ACCOUNT_TIPS)
	public TextView   account_tips_label;
	@Binding(id = R.id.email, setter = "setHint", i18n_prop = I18nProperty.INPUT_EMAIL_TIP)
	public TextInputView email_input;
	@Binding(id = R.id.next_btn, i18n_prop = I18nProperty.NEXT_STEP_BTN)
	public TextView   next_btn;

	@Binding(id = R.id.password_title, i18n_prop = I18nProperty.REGISTER_PASSWORD_TITLE_LABEL)
	public TextView   password_title;
	@Binding(id = R.id.register_account)
	public TextView   register_account;
	@Binding(id = R.id.password1, setter = "setHint", i18n_prop = I18nProperty.INPUT_PASSWORD_TIP)
	public TextInputView password1_input;
	@Binding(id = R.id.password2, setter = "setHint", i18n_prop = I18nProperty.INPUT_PASSWORD_AGAIN_TIP)
	public TextInputView password2_input;
	@Binding(id = R.id.register_btn, i18n_prop = I18nProperty.REGISTER_BTN_TEXT)
	public TextView      register_btn;
	@Binding(id = R.id.error_tips_bar)
	public TextView      error_tips;
	@Binding(id = R.id.keyboard_grid_layout)
	public GridLayout    keyboard_grid;
	@Binding(id = R.id.fast_input_domain)
	public LinearLayout  fast_input_domain;

	@Binding(id = R.id.key_cap_shift)
	public TextView   key_cap_shift;
	@Binding(id = R.id.key_delete)
	public TextView   key_delete;
	@Binding(id = R.id.key_next)
	public TextView   key_next;
	@Binding(id = R.id.guide_tips, i18n_prop = I18nProperty.GUIDE_TEXT_TIP)
	public TextView   guide_tips;
	@Binding(id = R.id.number_1)
	public TextView   number_1;

	@Binding(id = R.id.account_step_layout)
	public LinearLayout account_step_layout;
	@Binding(id = R.id.password_step_layout)
	public LinearLayout password_step_layout;

	@Binding(id = R.string.font_caps_1, type = ResId.STRING)
	public String font_caps_1;
	@Binding(id = R.string.font_caps_2, type = ResId.STRING)
	public String font_caps_2;

	/**
	 * Set to 1 when the first password field is selected and to -1 when the register button is.
	 * Selecting the second field leaves it unchanged.
	 */
	public int  password_step_direction = 1;
	/**
	 * msg_id and msg_code are public state that no method in this class reads or writes.
	 */
	public Long msg_id;
	public String msg_code;

	/**
	 * Copies the typed email into the account label and selects the first password field.
	 * password_step_direction is left as it was.
	 */
	public void switchPasswordStep() {
		password_step_layout.setVisibility(View.VISIBLE);
		account_step_layout.setVisibility(View.GONE);
		email_input.setSelected(false);
		next_btn.setSelected(false);
		register_account.setText(email_input.getValue());

		password1_input.setSelected(true);
		password2_input.setSelected(false);
		register_btn.setSelected(false);
	}

	/**
	 * Exactly one of the three targets ends up selected; passing any other view clears all three.
	 */
	public void setPasswordStepInput(View newInputView) {
		password1_input.setSelected(newInputView == password1_input);
		password2_input.setSelected(newInputView == password2_input);
		register_btn.setSelected(newInputView == register_btn);

		if (password1_input == newInputView) {
			password_step_direction = 1;
		} else if (register_btn == newInputView) {
			password_step_direction = -1;
		}
	}

	/**
	 * Advances the selection only when the check fails; on success the selection stays where it
	 * is.
	 */
	public void passwordStepNextSelectedIfNotOk(boolean okPass) {
		if (okPass) {
			return;
		}
		passwordStepNextSelected();
	}

	/**
	 * Starting at the first field with direction 1, the walk is first, second, button (direction
	 * -1), second, first (direction 1), and so on. With nothing selected, nothing moves.
	 */
	public void passwordStepNextSelected() {
		if (password1_input.isSelected()) {
			setPasswordStepInput(password2_input);
		} else if (password2_input.isSelected()) {
			setPasswordStepInput(password_step_direction == -1 ? password1_input : register_btn);
		} else if (register_btn.isSelected()) {
			setPasswordStepInput(password2_input);
		}
	}

	public boolean isInputEmailStep() {
		return account_step_layout.getVisibility() == View.VISIBLE;
	}

	public void shiftCaps(String caps_1, String caps_2) {
		Views.shiftCaps(keyboard_grid, key_cap_shift, caps_1, caps_2);
	}

	public TextInputView getSelectedPasswordInput() {
		if (password1_input.isSelected()) {
			return password1_input;
		} else if (password2_input.isSelected()) {
			return password2_input;
		} else {
			return null;
		}
	}

	/**
	 * In the email step, only a selected email field counts. In the password step, a selected
	 * register button or no selection yields null.
	 */
	public TextInputView getCurrentInputText() {
		TextInputView input;
		if (isInputEmailStep()) {
			input = email_input.isSelected() ? email_input : null;
		} else {
			if (password1_input.isSelected()) {
				input = password1_input;
			} else if (password2_input.isSelected()) {
				input = password2_input;
			} else {
				input = null;
			}
		}
		return input;
	}

	public boolean canBack() {
		//can back if input is empty
		TextInputView input = getCurrentInputText();
		// Requires getValue to return non-null for any selected input.
		return input == null || input.getValue().isEmpty();
	}

	public void deleteSelectedInput() {
		TextInputView input = getCurrentInputText();
		if (input != null) {
			input.deleteValue();
		}
	}

	/**
	 * A null message is shown as empty, and the error line is made visible either way.
	 */
	public void setErrTips(String msg) {
		error_tips.setText(msg == null ? "" : msg);
		error_tips.setVisibility(View.VISIBLE);
	}

	public void cleanErrTips() {
		error_tips.setVisibility(View.GONE);
	}
}
