/*
 * Manages a row of single-character code boxes, held as TextView children of code_inputs_layout
 * and filled from an on-screen number keyboard. Appending fills the first blank box and deleting
 * clears the last filled one. The selected state marks the box just filled, or the box before the
 * one just cleared. Every edit first hides the error tip, and getInputValue joins the filled boxes
 * from left to right. Each child is cast to TextView, so code_inputs_layout must hold only
 * TextViews.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

public class CodeBinding extends ViewBinding {


    @Binding(id = R.id.code_inputs_layout)
    public LinearLayout code_inputs_layout;

    @Binding(id = R.id.user_account)
    public TextView user_account;

    @Binding(id = R.id.error_tips, i18n_prop = I18nProperty.INVALID_EMAIL_CODE)
    public TextView error_tips;

    @Binding(id = R.id.code_tips, i18n_prop = I18nProperty.DIALOG_CODE_ACTION_TIPS)
    public TextView label_tips;

    @Binding(id = R.id.resend, i18n_prop = I18nProperty.EMAIL_SENDING)
    public TextView resend_btn;

    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_CODE_TITLE)
    public TextView title;

    @Binding(id = R.id.back_tips, i18n_prop = I18nProperty.BACK_KEY_CLOSE_TIP)
    public TextView back_tips;

    @Binding(id = R.id.num_keyboard)
    public GridLayout num_keyboard;

    @Binding(id = R.id.key_delete)
    public TextView key_delete;

    @Binding(id = R.id.key_enter)
    public TextView key_enter;

    @Binding(id = R.id.number_1)
    public TextView key_number_1;

    public void setErrTips(String error){
        error_tips.setText(error);
        error_tips.setVisibility(View.VISIBLE);
    }

    public void cleanErrTips(){
        error_tips.setVisibility(View.GONE);
    }

    /**
     * Returns the 1-based position of the box just filled; for example, it returns 2 when the
     * second box was the first blank one. When every box is full, the character is dropped, no box
     * stays selected and the child count is returned.
     */
    public int appendCodeInput(char ch){
        cleanErrTips();
        String value = Character.toString(ch);
        int size = code_inputs_layout.getChildCount();
        for(int i=0; i < size; i++){
            TextView ipt = (TextView)code_inputs_layout.getChildAt(i);
            ipt.setSelected(false);
            if(Strs.isBlank(ipt.getText())){
                ipt.setText(value);
                ipt.setSelected(true);
                return i+1;
            }
        }

        return code_inputs_layout.getChildCount();
    }

    /**
     * Scans from the right. After box i is cleared, selection moves to box i-1, or to box 0 when
     * the first box was cleared. If every box is blank, none stays selected.
     */
    public void deleteCodeInput(){
        cleanErrTips();
        for(int i= code_inputs_layout.getChildCount() - 1; i>=0; i--){
            TextView ipt = (TextView)code_inputs_layout.getChildAt(i);
            ipt.setSelected(false);
            if(Strs.isNotBlank(ipt.getText())){
                ipt.setText("");
                code_inputs_layout.getChildAt(i>0 ? i-1 : 0).setSelected(true);
                break;
            }
        }
    }

    /**
     * Empties every box and selects only the first, ready for fresh entry.
     */
    public void cleanCodeInput(){
        cleanErrTips();
        for(int i= 0; i< code_inputs_layout.getChildCount(); i++){
            TextView ipt = (TextView)code_inputs_layout.getChildAt(i);
            ipt.setText("");
            ipt.setSelected(i == 0);
        }
    }

    /**
     * Blank boxes are skipped, so any gap between filled boxes is closed up. The result is the
     * empty string when nothing was typed.
     */
    public String getInputValue(){
        StringBuilder value = new StringBuilder();
        for(int i= 0; i< code_inputs_layout.getChildCount(); i++){
            TextView ipt = (TextView)code_inputs_layout.getChildAt(i);
            if(Strs.isNotBlank(ipt.getText())){
                value.append(ipt.getText());
            }
        }
        return value.length() == 0 ? "" : value.toString();
    }
}
