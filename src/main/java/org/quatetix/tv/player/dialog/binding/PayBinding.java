/*
 * Backs a payment confirmation dialog with a fee line, confirm and cancel buttons and an error
 * tip, plus a text size and colors read from resources. init replaces the title, subtitle and fee
 * only when the PayParam supplies them; otherwise the bound defaults stay. When a balance is
 * given, it rewrites the confirm button as two lines, with the original label above the balance in
 * smaller, colored text.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.dialog.param.PayParam;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Strs;

public class PayBinding extends ViewBinding {
    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_PAY_TITLE)
    public TextView title;
    @Binding(id = R.id.error_tips)
    public TextView error_tips;

    @Binding(id = R.id.subtitle, i18n_prop = I18nProperty.DIALOG_PAY_SUBTITLE)
    public TextView subtitle;
    @Binding(id = R.id.pay_fee)
    public TextView pay_fee;

    @Binding(id = R.id.sure_btn, i18n_prop = I18nProperty.DIALOG_PAY_SURE_BTN)
    public TextView sure_btn;

    @Binding(id = R.id.cancel_btn, i18n_prop = I18nProperty.DIALOG_PAY_CANCEL_BTN)
    public TextView cancel_btn;

    /**
     * These fields hold resource values rather than views, and AbsoluteSizeSpan reads this
     * dimension as pixels.
     */
    @Binding(id = R.dimen.mid_text_size, type = ResId.DIMEN)
    public int bal_text_size;

    @Binding(id = R.color.white_50, type = ResId.COLOR)
    public int bal_text_color;

    @Binding(id = R.color.default_selected_txt, type = ResId.COLOR)
    public int default_selected_txt;

    public void init(PayParam param) {
        if (Strs.isNotBlank(param.getTitle())) {
            title.setText(param.getTitle());
        }

        if (Strs.isNotBlank(param.getSubtitle())) {
            subtitle.setText(param.getSubtitle());
        }

        if (param.getPay_fee() != null) {
            pay_fee.setText(Yuan.toYunString(param.getPay_fee()));
        }

        if (param.getBal() != null) {
            // Both buttons get the height measured from sure_btn before its text is replaced
            // below, and both lose their padding, so they stay the same size.
            int textHeight = Views.getTextHeight(sure_btn);
            Views.setSize(sure_btn, -1, textHeight);
            // 取消填充
            sure_btn.setPadding(0, 0, 0, 0);

            Views.setSize(cancel_btn, -1, textHeight);
            // 取消填充
            cancel_btn.setPadding(0, 0, 0, 0);

            String template = "%s\n(%s: %s TC)";
            // The label must be read before setText because the spans start at its length. With a
            // label of "OK" they cover from index 2 to the end, which is the line break and the
            // bracketed balance.
            String bnText = sure_btn.getText().toString();
            String content = String.format(template, bnText,
                    I18nProperty.BALANCE.getValue(), Yuan.toYunString(param.getBal()));

            SpannableString spannableString = new SpannableString(content);

            spannableString.setSpan(new ForegroundColorSpan(bal_text_color), bnText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(bal_text_size), bnText.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sure_btn.setText(spannableString);
        }
    }

    public void setErrTips(String err) {
        error_tips.setText(err);
        error_tips.setVisibility(View.VISIBLE);
    }

    public void cleanErrTips() {
        // Hides the tip but keeps its space in the layout.
        error_tips.setVisibility(View.INVISIBLE);
    }

}
