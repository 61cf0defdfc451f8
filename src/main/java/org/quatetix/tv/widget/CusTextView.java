/*
 * Draws the text itself, line by line, using the line breaks the TextView's own Layout has already
 * computed and stepping down one line height per line.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CusTextView extends AppCompatTextView {
    private int mMaxLineCount = 3;
    private int mReduceWidth = 82;

    public CusTextView(Context context) {
        super(context);
    }

    public CusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CusTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.onDraw is never called, so the text appears only as drawn here, starting at x 0 with
     * the first baseline one text size below the top, with no padding or gravity applied.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getMeasuredWidth();

        float y = 0.f;
        y += getTextSize();
        String str = getText().toString();
        Layout layout = getLayout();
        final int N = layout.getLineCount();
        // Draw each laid-out line by hand, one line height apart
        for (int ln = 0; ln < N; ln++) {
            // Start and end offsets come from the layout and index the same text, so each
            // substring is exactly one laid-out line, including any trailing space or newline.
            String substr = str.substring(layout.getLineStart(ln), layout.getLineEnd(ln));

            if (ln < N - 1) {
                canvas.drawText(substr, 0, y, getPaint());

            } else {
                canvas.drawText(substr, 0, y, getPaint());
            }
            y += getLineHeight();
        }
    }
}
