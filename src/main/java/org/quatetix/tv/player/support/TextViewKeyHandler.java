/*
 * Lets a single TextView take key focus: focusability comes from Views.isViewFocusable, focus
 * requests target the view itself, and it never offers an inner navigation target.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.quatetix.tv.player.utils.Views;

public class TextViewKeyHandler extends DefaultKeyHandler<TextView> {

    public TextViewKeyHandler(TextView view) {
        super(view);
    }

    @Override
    public boolean isFocusable() {
        return Views.isViewFocusable(getView());
    }

    @Override
    public boolean requestFocus(KeyEvent event) {
        return requestFocus(getView(), event);
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focus) {
        return null;
    }

}
