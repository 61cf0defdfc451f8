/*
 * Text view that applies the application's default typeface in every constructor.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatTextView;

import org.quatetix.tv.TVApplication;

public class TextIconView extends AppCompatTextView {
    public TextIconView(Context context) {
        super(context);
        init(context);
    }

    public TextIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(TVApplication.getInstance().getDefaultTypeface());
    }

    private void setKeycodeEnterAsClick() {
        // Installed only on a focusable view with no KeyListener. The Enter key triggers the click
        // action and is consumed, while other keys fall through to default handling.
        if (isFocusable() && getKeyListener() == null) {
            setOnKeyListener((v, keyCode, event) -> {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    v.callOnClick();
                    return true;
                }
                return false;
            });
        }
    }
}
