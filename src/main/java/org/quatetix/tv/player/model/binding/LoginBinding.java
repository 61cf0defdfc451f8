/*
 * Drives a login form that is filled through an on-screen key grid rather than typing. At any time
 * at most one of email_input, password_input and login_btn carries the selected state. Key input
 * is appended to, or deleted from, whichever field is selected. switchSelectedInput moves the
 * selection email → password → login and back, and selectDirection remembers which way it is
 * travelling. Setting either value through its setter also hides the error tip.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.widget.TextInputView;

public class LoginBinding {


    @Binding(id = R.id.back_btn)
    public TextView back_btn;

    @Binding(id = R.id.number_1)
    public TextView number_1;

    @Binding(i18n_prop = I18nProperty.LOGIN_TITLE_LABEL, id = R.id.title)
    public TextView title;

    @Binding(i18n_prop = I18nProperty.GUIDE_TEXT_TIP, id = R.id.guide_tips)
    public TextView guide_tips;

    @Binding(id = R.id.error_tips_bar)
    public TextView error_tips;

    /**
     * setter names the method that receives the translated text, so this text appears as the
     * field's hint rather than its value.
     */
    @Binding(i18n_prop = I18nProperty.INPUT_EMAIL_TIP, id = R.id.email, setter = "setHint")
    public TextInputView email_input;

    @Binding(i18n_prop = I18nProperty.INPUT_PASSWORD_TIP, id = R.id.password, setter = "setHint")
    public EditText password_input;

    @Binding(i18n_prop = I18nProperty.FORGOT_PASSWORD_TIP, id = R.id.forgot)
    public TextView forgot;

    @Binding(i18n_prop = I18nProperty.LOGIN_BTN_TEXT, id = R.id.login_btn)
    public TextView login_btn;

    @Binding(id = R.id.fast_input_domain)
    public LinearLayout fast_input_domain;

    @Binding(id = R.id.keyboard_grid_layout)
    public GridLayout keyboard_grid;

    @Binding(id = R.id.key_delete)
    public TextView key_delete;

    @Binding(id = R.id.key_cap_shift)
    public TextView key_cap_shift;

    @Binding(id = R.string.font_caps_1, type = ResId.STRING)
    public String font_caps_1;

    @Binding(id = R.string.font_caps_2, type = ResId.STRING)
    public String font_caps_2;

    @Binding(id = R.id.key_next)
    public TextView key_next;

    /**
     * 1 after email is selected and -1 after login_btn is selected. Trace: email → password (1) →
     * login (-1) → password → email (1).
     */
    private int selectDirection = 1;

    /**
     * Loads the starting email into its field.
     */
    public void init(String email){
        this.email_input.setValue(Strs.def(email));
        Views.hideSoftInput(this.password_input);
    }

    public void appendEmail(CharSequence text){
        if (text != null) {
            this.email_input.appendValue(text);
        }
    }

    public void appendPassword(CharSequence text){
        if (text != null) {
            this.password_input.getText().append(text);
        }
    }

    /**
     * Text is dropped when neither field is selected, for example while login_btn holds the
     * selection.
     */
    public void appendSelectedInput(CharSequence text){
        if (this.email_input.isSelected()){
            this.appendEmail(text);
        }else if (this.password_input.isSelected()){
            this.appendPassword(text);
        }
    }

    /**
     * Password deletion goes through setPassword_value, so it also clears the error tip. The blank
     * check keeps substring from being given length - 1 on empty text.
     */
    public void deleteSelectedInput(){
        if (this.email_input.isSelected()){
            this.email_input.deleteValue();
        }else if (this.password_input.isSelected()){
            String text = this.password_input.getText().toString();
            if (Strs.isNotBlank(text))
                this.setPassword_value(text.substring(0,text.length()-1));
        }
    }

    public String getSelectInputValue(){
        if (this.email_input.isSelected()){
            return this.getEmail_value();
        }else if (this.password_input.isSelected()){
            return this.getPassword_value();
        }else {
            return "";
        }
    }

    /**
     * Each flag is compared with inputView, so at most one stays selected, and any other view
     * clears all three. Selecting the password leaves selectDirection unchanged.
     */
    public void setSelectedInput(View inputView){
        this.email_input.setSelected(inputView == this.email_input);
        this.password_input.setSelected(inputView == this.password_input);
        this.login_btn.setSelected(inputView == this.login_btn);
        if (inputView == this.email_input)
            selectDirection = 1;
        else if (inputView == this.login_btn)
            selectDirection = -1;
    }

    public void switchSelectedInput(){
        if (this.email_input.isSelected()){
            this.setSelectedInput(this.password_input);
        }else if (this.password_input.isSelected()){
            // From the password field, the move goes back to email when travelling upward (-1) and
            // on to login_btn otherwise.
            this.setSelectedInput(selectDirection == -1 ? this.email_input : this.login_btn);
        }else if (this.login_btn.isSelected()){
            this.setSelectedInput(this.password_input);
        }
    }

    /**
     * Advances the selection only when the caller reports failure.
     */
    public void switchSelectedInputIfNotOk(boolean ok){
        if (!ok)
            switchSelectedInput();
    }

    public void shiftCaps(String raw, String caps){
        Views.shiftCaps(this.keyboard_grid,this.key_cap_shift,raw,caps);
    }

    public String getEmail_value() {
        return this.email_input.getValue();
    }

    public void setEmail_value(String value){
        this.cleanErrTips();
        this.email_input.setValue(value);
    }

    public String getPassword_value() {
        return this.password_input.getText().toString();
    }

    /**
     * Replaces the content in place on the field's existing Editable instead of setting new text.
     */
    public void setPassword_value(String value){
        this.cleanErrTips();
        this.password_input.getText().clear();
        this.password_input.getText().append(value);
    }

    public void setErrTips(String errTips){
        this.error_tips.setText(errTips);
        this.error_tips.setVisibility(View.VISIBLE);
    }

    public void cleanErrTips(){
        // GONE removes the tip from layout instead of only hiding it.
        this.error_tips.setVisibility(View.GONE);
    }
}
