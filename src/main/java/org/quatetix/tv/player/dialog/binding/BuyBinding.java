/*
 * Fills the purchase dialog's text views from a BuyParam: the item title, the fee with a TC
 * suffix, a validity description built from a localized template, and the account balance. init
 * runs the three setters in order. setBalance colours the balance amount with info_fee's current
 * text colour, so info_fee must be filled before the balance is shown. setInfoDesc replaces the
 * first %d and the first %s in the template by hand rather than through String.format, and clears
 * the description when the template has neither.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.param.BuyParam;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;

public class BuyBinding extends ViewBinding {

    @Binding(id = R.color.default_selected_txt, type = ResId.COLOR)
    public int default_selected_txt;

    @Binding(id = R.id.info_title)
    public TextView info_title;

    @Binding(id = R.id.info_fee)
    public TextView info_fee;

    @Binding(id = R.id.info_desc)
    public TextView info_desc;

    @Binding(id = R.id.error_tips)
    public TextView error_tips;

    @Binding(id = R.id.tip_balance, i18n_prop = I18nProperty.CANCEL_BTN_TEXT)
    public TextView tip_balance;

    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_BUY_TITLE)
    public TextView title;

    @Binding(id = R.id.pay_tips, i18n_prop = I18nProperty.DIALOG_BUY_TIPS)
    public TextView pay_tips;

    @Binding(id = R.id.sure_btn, i18n_prop = I18nProperty.PAYMENT_BTN_TEXT)
    public TextView sure_btn;

    @Binding(id = R.id.cancel_btn, i18n_prop = I18nProperty.CANCEL_BTN_TEXT)
    public TextView cancel_btn;

    /**
     * Null title and fee are turned into defaults by Strs.def and Numbers.def before display, and
     * the description is always built for a fixed 3650 valid days.
     */
    public void init(BuyParam param){

        Views.setText(info_title, Strs.def(param.getTitle()));
        Views.setText(info_fee, Yuan.toYunString(Numbers.def(param.getPay_fee())) + "TC");
        setInfoDesc(3650);
        setBalance(param.getBal());

    }

    public void setErrTips(String tips){
        Views.setText(error_tips, tips, true);
    }

    /**
     * Only the amount and its TC suffix are coloured: start is the length of the opening text, the
     * label and ": ", and the span ends at start + tips.length(), before the closing text. For
     * example, if start is 11 and tips has 7 characters, characters 11 to 17 are coloured.
     */
    public void setBalance(Long bal_cent) {
        String tips = Yuan.toYunString(Numbers.def(bal_cent)) + "TC";

        StringBuilder text = new StringBuilder(100);
        text.append("\uff08 ")
                .append(I18nProperty.ACCOUNT_BALANCE_LABEL.getValue())
                .append(": ");

        int start = text.length();
        text.append(tips).append(" \uff09");

        // The balance amount takes the colour info_fee shows at this moment, so both amounts read
        // alike.
        int color = info_fee.getCurrentTextColor();
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, start + tips.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        tip_balance.setText(span);
    }

    /**
     * Does nothing when info_desc is null. The %d step runs first, so the %s index is searched in
     * text that already holds the day count.
     */
    public void setInfoDesc(int valid_days){
        if(null != info_desc){

            String text = I18nProperty.DIALOG_BUY_DURATION.getValue();

            // 替换%d的天数
            int idx1 = Strs.isBlank(text) ? -1 : text.indexOf("%d");
            // idx1 + 2 skips both characters of %d. For example, "Valid %d days" with 3650 becomes
            // "Valid 3650 days".
            if(idx1 != -1){
                text = text.substring(0, idx1) + valid_days + text.substring(idx1 + 2);
            }

            // 替换%s的日期
            int idx2 = Strs.isBlank(text) ? -1 : text.indexOf("%s");
            if(idx2 != -1){
                Locale locale = ApiContext.getDefaultLocale();
                // A Chinese language or a CN country code selects a year-first date. Any other
                // locale, or a null one, gets month/day/year.
                boolean isCN = locale != null && ("zh".equalsIgnoreCase(locale.getLanguage()) || "cn".equalsIgnoreCase(locale.getCountry()));
                // The end date is the current date and time in the default calendar, moved forward
                // by valid_days days.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, valid_days);
                String str = String.valueOf(DateFormat.format(isCN?"yyyy-MM-dd":"MM/dd/yyyy",c));
                text = text.substring(0, idx2) + str + text.substring(idx2 + 2);
            }

            // Text is shown only when at least one placeholder was replaced. A blank template, or
            // one with neither placeholder, leaves the description empty.
            if(idx1 != -1 || idx2 != -1){
                info_desc.setText(text);
            }else {
                info_desc.setText("");
            }

        }
    }


}
