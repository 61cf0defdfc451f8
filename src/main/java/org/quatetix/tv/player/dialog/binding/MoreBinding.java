/*
 * Holds a title and scrolling content text for a simple text dialog, and init copies the title and
 * content of a ConfirmParam into them through Views.setText.
 */
package org.quatetix.tv.player.dialog.binding;

import android.widget.ScrollView;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;

public class MoreBinding extends ViewBinding {
    @Binding(id = R.id.scroll_view)
    public ScrollView scroll_view;

    @Binding(id = R.id.title)
    public TextView title;

    @Binding(id = R.id.content)
    public TextView content;

    public void init(ConfirmParam param) {
        Views.setText(title, param.getTitle());
        Views.setText(content, param.getContent());
    }
}
