/*
 * Holds two text views that the @Binding annotation fills, and shows the localized back-key tip
 * across them as the text before and after a marker character. initProperties only calls
 * setBackTips, which hides both views when the tip cannot be split.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Strs;

public class ViewBinding {

    @Binding(id = R.id.back_tip_before) public TextView back_tip_before;

    @Binding(id = R.id.back_tip_after) public TextView back_tip_after;

    public void initProperties() {
        setBackTips();
    }

    public void setBackTips() {
        try {
            String tips = I18nProperty.BACK_KEY_TIPS.getValue();
            // Both views must already be bound, so this is safe to call before binding: it simply
            // does nothing.
            if (back_tip_before == null || back_tip_after == null) {
                return;
            }
            // The tip text is split around a single marker character into a before and an after part
            int index = Strs.isBlank(tips) || tips.length() == 1 ? -1 : tips.indexOf(0xe728);
            // Both views hide when the tip is blank, is one character long, or lacks the marker.
            // For "ab" + marker + "cd", before shows "ab" and after shows "cd".
            if (index == -1) {
                back_tip_before.setVisibility(View.GONE);
                back_tip_after.setVisibility(View.GONE);
            } else {
                back_tip_before.setText(tips.substring(0, index));
                back_tip_after.setText(tips.substring(index + 1));
                back_tip_before.setVisibility(View.VISIBLE);
                back_tip_after.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while reading or applying the tip is printed and swallowed, so the
            // dialog still opens with whatever the views held.
            e.printStackTrace();
        }
    }
}
