/*
 * Sets up a confirm dialog with yes and no buttons, an optional title and content, and an
 * auto-close countdown line. init hides the title or content when it is blank, and hides the
 * countdown when no positive auto-close time is given. set_auto_close_tips rewrites the countdown
 * line from a seconds value.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Strs;

public class ConfirmBinding extends ViewBinding {

    @Binding(id = R.id.dialog_title)
    public TextView dialog_title;

    @Binding(id = R.id.dialog_content)
    public TextView dialog_content;

    @Binding(id = R.id.dialog_btn_yes, i18n_prop = I18nProperty.CONFIRM_BTN_TEXT)
    public TextView btn_yes;

    @Binding(id = R.id.dialog_btn_no, i18n_prop = I18nProperty.CANCEL_BTN_TEXT)
    public TextView btn_no;

    @Binding(id = R.id.dialog_auto_close, i18n_prop = I18nProperty.AUTO_CANCEL_TIP)
    public TextView dialog_auto_close;

    @Binding(id = R.color.default_dialog_sec_bg, type = ResId.COLOR)
    public int default_dialog_sec_bg;

    @Binding(id = R.id.dialog_content_panel)
    public ConstraintLayout dialog_content_panel;

    public void init(ConfirmParam param){

        // Both buttons become focusable in normal and touch mode, so either can hold focus.
        btn_no.setFocusable(true);
        btn_no.setFocusableInTouchMode(true);
        btn_yes.setFocusable(true);
        btn_yes.setFocusableInTouchMode(true);

        if(Strs.isBlank(param.getTitle())){
            dialog_title.setVisibility(View.GONE);
        }else {
            dialog_title.setVisibility(View.VISIBLE);
            dialog_title.setText(param.getTitle());
        }

        if(Strs.isBlank(param.getContent())){
            dialog_content.setVisibility(View.GONE);
        }else {
            dialog_content.setVisibility(View.VISIBLE);
            dialog_content.setText(param.getContent());
        }

        // A null or non-positive time hides the countdown. A positive one leaves its visibility as
        // the layout set it.
        if(param.getAutoCloseSecs() == null || param.getAutoCloseSecs() <= 0){
            dialog_auto_close.setVisibility(View.GONE);
        }
    }

    /**
     * The localized template goes to String.format with a long. A placeholder that cannot take a
     * long throws, and the line is then hidden rather than shown broken.
     */
    public void set_auto_close_tips(long secs){
        try{
            dialog_auto_close.setText(String.format(I18nProperty.AUTO_CANCEL_TIP.getValue(), secs));
        }catch (Exception e){
            e.printStackTrace();
            dialog_auto_close.setVisibility(View.GONE);
        }
    }
}
