/*
 * Fills a privacy dialog that has a scrolling list of terms and a contact area listing addresses.
 * addPrivacyTerms and addAddress inflate one item view per entry and append it to the matching
 * container, so calling them again adds rows instead of replacing them. Each address becomes a
 * two-line styled text with title and body in white at separate sizes. Term bodies pass through
 * beautify, which trims every line.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.model.PrivacyBody;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Strs;

public class PrivacyBinding extends ViewBinding {
    @Binding(id = R.id.title)
    public TextView title;
    @Binding(id = R.id.scroll_view)
    public ScrollView scroll_view;
    @Binding(id = R.id.privacy_terms)
    public LinearLayoutCompat privacy_terms;
    @Binding(id = R.id.contact_title)
    public TextView contact_title;
    @Binding(id = R.id.contact_addresses)
    public LinearLayoutCompat contact_addresses;
    @Binding(id = R.id.contact_layout)
    public ConstraintLayout contact_layout;

    @Binding(id = R.color.white, type = ResId.COLOR)
    public int white_color;

    /**
     * Dimension values used as pixel sizes for the title and body spans of each address.
     */
    @Binding(type = ResId.DIMEN, id = R.dimen.privacy_term_subtitle_size)
    private int privacy_term_subtitle_size;
    @Binding(type = ResId.DIMEN, id = R.dimen.privacy_term_content_size)
    private int privacy_term_content_size;

    public void addAddress(List<PrivacyBody.Address> address, LayoutInflater inflater) {
        int NUM = Lists.size(address);

        for (int i = 0; i < NUM; i++) {
            PrivacyBody.Address entry = address.get(i);

            // The view is inflated without a parent, so its layout params are set explicitly
            // below. A width of 0 with weight 1 makes the address views share the container's
            // space equally.
            TextView addrView = (TextView) inflater.inflate(R.layout.privacy_contact_address_item, null);

            addrView.setText(getAddressString(entry));

            LinearLayoutCompat.LayoutParams layoutParams =
                    new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, 1);

            layoutParams.setMargins(0, 0, 0, 0);

            addrView.setLayoutParams(layoutParams);

            contact_addresses.addView(addrView);
        }
    }

    private SpannableString getAddressString(PrivacyBody.Address addr) {
        // Line breaks are removed from both parts so the one inserted below is the only one, and
        // the title ends exactly at title.length(). Title "Hours" with text "9 to 5" gives
        // "Hours\n9 to 5": the title spans cover 0–5 and the body spans cover 5–12, including the
        // break.
        String title = Strs.trim(addr.getTitle()).replaceAll("\n", "");
        String text = Strs.trim(addr.getText()).replaceAll("\n", "");

        String content = title + "\n" + text;

        SpannableString spannableString = new SpannableString(content);

        spannableString.setSpan(new ForegroundColorSpan(white_color), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(privacy_term_subtitle_size), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(white_color), title.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(privacy_term_content_size), title.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public void addPrivacyTerms(List<PrivacyBody.Term> items, LayoutInflater inflater) {
        int NUM = Lists.size(items);

        for (int i = 0; i < NUM; i++) {
            PrivacyBody.Term term = items.get(i);

            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.privacy_term_item, null);

            ((TextView) layout.findViewById(R.id.title)).setText(Strs.trim(term.getTitle()));
            ((TextView) layout.findViewById(R.id.content)).setText(beautify(term.getText()));

            privacy_terms.addView(layout);
        }
    }

    private String beautify(String content) {
        // Blank input is returned untouched, and text without a line break only gets its outer
        // ends trimmed.
        if (Strs.isBlank(content)) {
            return content;
        }

        content = Strs.trim(content);

        int index = content.indexOf('\n');

        if (index == -1) {
            return content;
        }

        StringBuilder buffer = new StringBuilder(content.length() + 10);

        // Each line is trimmed and the lines are rejoined with single breaks, keeping empty ones,
        // so "a \n  b" becomes "a\nb".
        String[] tokens = content.split("\n");

        int NUM = tokens.length;

        for (int i = 0; i < NUM; i++) {
            String c = Strs.trim(tokens[i]);

            buffer.append(c);

            if (i < NUM - 1) {
                buffer.append('\n');
            }
        }

        return buffer.toString();
    }
}
