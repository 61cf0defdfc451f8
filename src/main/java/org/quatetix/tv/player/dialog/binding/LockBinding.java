/*
 * Backs a PIN-entry dialog made of a row of input slots in input_layout, delete and enter keys, a
 * numeric keypad grid and a tip line. setInputValue fills the slots from the left and
 * delInputValue empties them from the right, and each moves the selected state to mark the current
 * slot. getInputCount and getInputValue read the filled slots back. All slot methods treat a null
 * input_layout as having no slots and skip children that are not TextViews.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;

public class LockBinding extends ViewBinding {
    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_LOCK_VERIFY_TITLE)
    public TextView title;

    @Binding(id = R.id.error_tips, i18n_prop = I18nProperty.DIALOG_LOCK_VERIFY_DESC)
    public TextView error_tips;

    /**
     * Holds the same i18n text as error_tips, but as a plain String with no view id, so
     * cleanErrTips can restore the default description after setErrTips has replaced it.
     */
    @Binding(i18n_prop = I18nProperty.DIALOG_LOCK_VERIFY_DESC)
    public String error_tips_string;

    @Binding(id = R.id.input_layout)
    public LinearLayout input_layout;
    @Binding(id = R.id.key_delete)
    public TextView key_delete;
    @Binding(id = R.id.key_enter)
    public TextView key_enter;
    @Binding(id = R.id.num_keyboard)
    public GridLayout num_keyboard;

    /**
     * Counts every non-empty TextView slot wherever it sits, not just a leading run, so slots "1",
     * "", "3" give 2.
     */
    public int getInputCount() {
        int count = 0;
        int NUM = input_layout == null ? 0 : input_layout.getChildCount();

        for (int i = 0; i < NUM; i++) {
            View child = input_layout.getChildAt(i);

            if (child instanceof TextView) {
                if (((TextView) child).getText().length() > 0) {
                    count++;
                }
            }

        }

        return count;
    }

    /**
     * Writes into the first empty slot and selects it, clearing selection on the slots passed
     * over. The last slot, if a TextView, always qualifies, so with every slot full its entry is replaced and true
     * is still returned. An empty layout returns false.
     */
    public boolean setInputValue(String str) {
        int NUM = input_layout == null ? 0 : input_layout.getChildCount();
        boolean result = false;

        for (int i = 0; i < NUM; i++) {
            View child = input_layout.getChildAt(i);
            child.setSelected(false);
            TextView textview = child instanceof TextView ?
                    (TextView) child : null;


            if (textview != null && (i == NUM - 1
                    || textview.getText().length() == 0)) {
                result = true;

                textview.setSelected(true);
                textview.setText(str);
                break;
            }
        }

        return result;
    }

    public void delInputValue() {
        int NUM = input_layout == null ? 0 : input_layout.getChildCount();

        // Walks back from the last slot. Slot 0 always qualifies, so when every slot is empty it
        // is cleared again and becomes selected. For slots "1", "2", "", "" the scan passes slots
        // 3 and 2, clears slot 1 and selects slot 0.
        for (int i = NUM - 1; i >= 0; i--) {
            View child = input_layout.getChildAt(i);
            child.setSelected(false);
            TextView textview = child instanceof TextView ?
                    (TextView) child : null;

            if (textview != null && (i == 0 || textview.getText().length() > 0)) {
                textview.setText("");
                // Selection moves to the slot before the one just cleared, or stays on slot 0 when
                // there is no earlier slot.
                child = input_layout.getChildAt(i == 0 ? i : i - 1);
                child.setSelected(true);
                break;
            }
        }
    }

    /**
     * Joins the non-empty slots in order and skips gaps, so slots "1", "", "3" yield "13".
     */
    public String getInputValue() {
        StringBuilder builder = new StringBuilder();
        int NUM = input_layout == null ? 0 : input_layout.getChildCount();

        for (int i = 0; i < NUM; i++) {
            View child = input_layout.getChildAt(i);

            if (child instanceof TextView) {
                TextView textview = (TextView) child;

                if (textview.getText().length() > 0) {
                    builder.append(textview.getText());
                }
            }
        }

        return builder.toString();
    }

    public void setErrTips(String err) {
        if (error_tips != null) {
            error_tips.setText(err);
            error_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the tip visible and shows the default description rather than hiding it.
     */
    public void cleanErrTips() {
        if (error_tips != null) {
            error_tips.setText(error_tips_string);
            error_tips.setVisibility(View.VISIBLE);
        }
    }
}
