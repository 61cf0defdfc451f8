/*
 * Extends UseBinding for the extension variant. After the parent's init, it replaces the title
 * with the extension title and builds a warning line. The warning shows only when a user is
 * present, has an expiry time at or before now, and the template is not blank. Otherwise
 * warn_title is hidden.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.User;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Strs;

public class ExtendBinding extends UseBinding {

    @Binding(id = R.color.warn_color, type = ResId.COLOR)
    private int warn_color;

    @Binding(id = R.id.warn_title, i18n_prop = I18nProperty.DIALOG_RECHARGE_TITLE)
    public TextView warn_title;

    @Binding(id = R.id.dialog_content)
    public ConstraintLayout dialog_content;

    @Override
    public void init(){
        super.init();
        title.setText(I18nProperty.DIALOG_RECHARGE_EXT_TITLE.getValue());
        setWarnTitle();
    }

    public void setWarnTitle(){
        String tplate = I18nProperty.DIALOG_RECHARGE_WARN_TITLE.getValue();
        User user = ApiContext.getInstance().getUser();
        // Expiry is held in seconds, so currentTimeMillis is divided by 1000. For example,
        // exp_secs 100 qualifies when now is 150000 ms, since 100 <= 150.
        if(!Strs.isBlank(tplate) && user != null && user.getExp_secs() != null && user.getExp_secs() <= System.currentTimeMillis()/1000){
            int index = tplate.indexOf("%s");
            if(index != -1){
                String pre = tplate.substring(0, index);
                String tail = tplate.substring(index + 2);
                String date = User.getUserExpireDateString(user.getExp_secs());
                SpannableString cont = new SpannableString(pre + date + tail);
                // The span starts after the text before %s and covers only the date string, drawn
                // in warn_color.
                cont.setSpan(new ForegroundColorSpan(warn_color), pre.length(), pre.length() + date.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                warn_title.setText(cont);
            }else {
                // A template without %s is shown unchanged.
                warn_title.setText(Strs.def(tplate));
            }
        }else {
            warn_title.setVisibility(View.GONE);
        }
    }
}
