/*
 * Text view that shows an internally held value instead of editable text. The value changes only
 * through setValue, appendValue and deleteValue, and each change re-renders the label. An empty
 * value shows the hint, and with pwd set a non-empty value shows as asterisks.
 */
package org.quatetix.tv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.utils.Trys;

@SuppressWarnings({"unused", "deprecation"})
public class TextInputView extends AppCompatTextView {
    private String hint;
    private String value;
    private boolean pwd;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        Trys.run(() -> {
            // Reads pwd and hint, then renders once so the hint shows before any value is set.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextInputView, defStyle, 0);
            // styleable indices: 0 hint, 1 pwd
            pwd = typedArray.getBoolean(1, false);
            hint = typedArray.getString(0);
            typedArray.recycle();
            _setValue();
        });
    }

    public void setValue(String value) {

        this.value = value == null ? "" : value;

        _setValue();
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    // String concatenation turns a null argument into the text "null".
    public void appendValue(CharSequence v){
        value = getValue() + v;
        _setValue();
    }

    // Drops the last char; on an empty value it only re-renders.
    public void deleteValue(){
        int length = getValue().length();
        if(length > 0) value = getValue().substring(0, length - 1);
        _setValue();
    }

    // This String overload stores a hint that is shown as the view's own text when the value is
    // empty, rather than setting TextView's hint property.
    public void setHint(String hint){
        this.hint = hint;
        _setValue();
    }

    private void _setValue() {
        if(value == null || value.isEmpty()){
            setText(this.hint == null ? "" : hint);
        }else{
            setText(pwd ? getMask() : value);
        }
    }

    // One asterisk per char of value; the mask string is extended when value is longer.
    private String getMask(){
        final StringBuilder mask = new StringBuilder("***************************************************");
        while (mask.length() < value.length()) mask.append('*');
        return mask.substring(0, value.length());
    }
}
