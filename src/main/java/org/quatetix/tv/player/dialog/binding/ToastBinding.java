/*
 * Sets up a toast panel from a ToastParam. In success mode the success marker shows and the title
 * is hidden; otherwise the title appears only when non-blank. A positive auto-close count adds a
 * countdown line.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

public class ToastBinding extends ViewBinding {
    @Binding(id = R.id.dialog_content_panel) public ConstraintLayout dialog_content_panel;

    @Binding(id = R.id.title) public TextView title;
    @Binding(id = R.id.success) public TextView success;
    @Binding(id = R.id.content) public TextView content;
    @Binding(id = R.id.auto_close)    public TextView auto_close;

    public void init(ToastParam param) {
        success.setVisibility(param.isSuccess() ? View.VISIBLE : View.GONE);
        // The title text is still assigned when the title is hidden, so a success toast keeps its
        // title without showing it.
        title.setVisibility(param.isSuccess() || Strs.isBlank(param.getTitle()) ? View.GONE : View.VISIBLE);
        auto_close.setVisibility(param.getAutoCloseSecs() <= 0 ? View.GONE : View.VISIBLE);
        if (Strs.isNotBlank(param.getTitle())) {
            title.setText(param.getTitle());
        }
        if (param.getAutoCloseSecs() > 0) {
            set_auto_close_tips(param.getAutoCloseSecs());
        }
        content.setText(param.getContent() == null ? "" : param.getContent());
    }

    public void set_auto_close_tips(long secs) {
        // The AUTO_CLOSE_TIP pattern is formatted with the seconds as a long. Any exception from
        // formatting, such as a null pattern or a placeholder that cannot take a long, hides the
        // line instead of propagating.
        try {
            String timing_tips_pattern = I18nProperty.AUTO_CLOSE_TIP.getValue();
            String timing_tips = String.format(timing_tips_pattern, secs);
            auto_close.setText(timing_tips);
        } catch (Exception e) {
            e.printStackTrace();
            auto_close.setVisibility(View.GONE);
        }
    }
}
