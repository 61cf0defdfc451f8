/*
 * Backs a region password dialog with a title set to the region name, guide texts, a row of input
 * slots, delete and enter keys and a numeric keypad. Its slot methods cast every input_layout
 * child to TextView and treat the filled slots as a run from the left. setInputValue fills the
 * first blank slot, delInputValue clears the last filled one, and counting and reading stop at the
 * first blank. cleanErrTips restores the input hint kept in input_tips_string.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.param.RegionLockParam;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

public class RegionLockBinding extends ViewBinding {
    @Binding(id = R.id.title)
    public TextView title;

    @Binding(id = R.id.error_tips, i18n_prop = I18nProperty.REGION_PWD_INPUT_TIPS)
    public TextView error_tips;

    /**
     * Default hint, the same text error_tips is bound with, which cleanErrTips puts back after
     * setErrTips has overwritten it.
     */
    @Binding(i18n_prop = I18nProperty.REGION_PWD_INPUT_TIPS)
    public String input_tips_string;

    @Binding(i18n_prop = I18nProperty.REGION_PWD_ERROR_TIPS)
    public String error_tips_string;

    @Binding(id = R.id.guide_title, i18n_prop = I18nProperty.REGION_PWD_GUIDE_TITLE)
    public TextView guide_title;

    @Binding(id = R.id.guide_desc, i18n_prop = I18nProperty.REGION_PWD_GUIDE_DESC)
    public TextView guide_desc;

    @Binding(id = R.id.guide_account, i18n_prop = I18nProperty.REGION_PWD_GUIDE_ACCOUNT)
    public TextView guide_account;

    /**键盘输入区*/
    @Binding(id = R.id.input_layout)
    public LinearLayoutCompat input_layout;
    @Binding(id = R.id.key_delete)
    public TextView key_delete;
    @Binding(id = R.id.key_enter)
    public TextView key_enter;
    @Binding(id = R.id.num_keyboard)
    public GridLayout num_keyboard;

    public RegionLockBinding() {}

    public void init(RegionLockParam param) {
        initProperties();

        Views.setText(title, param.getRegionName());
    }

    /**
     * @return 有空位并已填入时返回true
     */
    public boolean setInputValue(String keyCode) {
        int NUM = input_layout.getChildCount();

        boolean result = false;

        for (int i = 0; i < NUM; i++) {
            TextView textview = (TextView) input_layout.getChildAt(i);

            // Every visited slot is deselected except the last, so a full row leaves the last slot
            // selected and returns false without writing anything.
            textview.setSelected(i >= NUM - 1);

            if (Strs.isBlank(textview.getText())) {
                textview.setText(keyCode);
                textview.setSelected(true);

                result = true;
                break;
            }
        }

        return result;
    }

    public boolean delInputValue() {
        int NUM = input_layout.getChildCount();

        boolean result = true;
        TextView textview;

        // Scanning back, every slot but slot 0 is deselected. For slots "1", "2", "", "" it clears
        // slot 1, selects slot 0 and returns true. When all slots are blank, nothing is cleared,
        // slot 0 is left selected and false is returned.
        for (int i = NUM - 1; i >= 0; i--) {
            textview = (TextView) input_layout.getChildAt(i);

            textview.setSelected(i == 0);

            if (!Strs.isBlank(textview.getText())) {
                textview.setText("");

                if (i > 0) {
                    textview = (TextView) input_layout.getChildAt(i - 1);

                    textview.setSelected(true);
                }
                return result;
            }
        }

        return false;
    }

    /**
     * Counts only the leading run of filled slots, so "1", "", "3" gives 1, and getInputString
     * likewise returns "1".
     */
    public int getInputCount() {
        int count = 0;

        int NUM = input_layout.getChildCount();

        for (int i = 0; i < NUM; i++) {
            TextView textview = (TextView) input_layout.getChildAt(i);

            if (Strs.isBlank(textview.getText())) {
                break;
            }

            count++;
        }

        return count;
    }

    public String getInputString() {
        StringBuilder builder = new StringBuilder(10);

        int NUM = input_layout.getChildCount();

        TextView textview;

        for (int i = 0; i < NUM; i++) {
            textview = (TextView) input_layout.getChildAt(i);

            if (Strs.isBlank(textview.getText())) {
                break;
            }

            builder.append(textview.getText());
        }

        return builder.toString();
    }

    public void setErrTips(String err) {
        if (error_tips != null) {
            error_tips.setText(err);
            error_tips.setVisibility(View.VISIBLE);
        }
    }

    public void cleanErrTips() {
        if (error_tips != null) {
            error_tips.setText(input_tips_string);
            error_tips.setVisibility(View.VISIBLE);
        }
    }
}
