/*
 * Fills a region payment dialog from a RegionPayParam and the shared ApiContext: the region name,
 * an expiry sentence built from a day count, the price, and the account balance, whose amount is
 * tinted to match the price text. init sets everything in one pass after initProperties, then
 * shows the no-login prompt when ApiContext reports no login. The setters are public and each can
 * be called on its own; most of them skip a missing view and show null as an empty string or 0.
 */
package org.quatetix.tv.player.dialog.binding;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.param.RegionPayParam;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;

public class RegionPayBinding extends ViewBinding {
    @Binding(i18n_prop = I18nProperty.REGION_PAY_TITLE, id = R.id.title)
    public TextView title;
    @Binding(id = R.id.error_tips)
    public TextView error_tips;
    @Binding(id = R.id.info_title)
    public TextView info_title;
    @Binding(id = R.id.info_desc)
    public TextView info_desc;
    @Binding(id = R.id.info_fee)
    public TextView info_fee;
    @Binding(id = R.id.tip_balance)
    public TextView tip_balance;
    @Binding(i18n_prop = I18nProperty.REGION_PAY_TIPS, id = R.id.pay_tips)
    public TextView pay_tips;

    @Binding(i18n_prop = I18nProperty.PAYMENT_BTN_TEXT, id = R.id.sure_btn)
    public TextView sure_btn;
    @Binding(i18n_prop = I18nProperty.CANCEL_BTN_TEXT, id = R.id.cancel_btn)
    public TextView cancel_btn;

    /**
     * initProperties runs before any text is set here. A null expiry day count is passed as 0,
     * which puts today's date in the expiry sentence.
     */
    public void init(RegionPayParam param) {
        this.initProperties();
        this.setInfoTitle(param.getRegionName());
        this.setInfoDesc(param.getExpiredDays() == null ? 0 : param.getExpiredDays().intValue());
        this.setPayAmount(param.getRegionPrice());
        this.setBalance(ApiContext.getInstance().getAccountBalance());
        if (!ApiContext.getInstance().isLogin()) {
            setErrorTips(I18nProperty.NO_LOGIN_PROMPT.getValue());
        }
    }

    /**
     * Null tips show as an empty line, and the view is made visible on every call.
     */
    public void setErrorTips(String tips) {
        if (error_tips != null) {
            error_tips.setText(tips == null ? "" : tips);
            error_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE hides the line and also frees its layout space.
     */
    public void closeErrorTips() {
        if (error_tips != null) {
            error_tips.setVisibility(View.GONE);
        }
    }

    public void setInfoTitle(String title) {
        if (info_title != null) {
            info_title.setText(title == null ? "" : title);
        }
    }

    // Replaces "%d" with the number of days and "%s" with the resulting expiry date.
    public void setInfoDesc(int days) {
        if (info_desc != null) {
            String formatted = I18nProperty.REGION_PAY_EXPIRE_TIPS.getValue();
            // Only the first %d and the first %s are replaced, and a blank template skips both.
            int pos0 = Strs.isBlank(formatted) ? -1 : formatted.indexOf("%d");
            if (pos0 != -1) {
                formatted = formatted.substring(0, pos0) + days + formatted.substring(pos0 + 2);
            }
            int pos1 = Strs.isBlank(formatted) ? -1 : formatted.indexOf("%s");
            if (pos1 != -1) {
                Locale locale = ApiContext.getDefaultLocale();
                // Language zh or country CN selects the year-first pattern; every other locale,
                // and a null one, gets month/day/year.
                boolean isChinese = locale != null && ("zh".equalsIgnoreCase(locale.getLanguage()) || "cn".equalsIgnoreCase(locale.getCountry()));
                Calendar date = Calendar.getInstance();
                // The date is the current moment plus days, so 0 shows today and a negative count
                // gives a past date.
                date.add(Calendar.DATE, days);
                CharSequence str_date = DateFormat.format(isChinese ? "yyyy-MM-dd" : "MM/dd/yyyy", date);
                formatted = formatted.substring(0, pos1) + str_date + formatted.substring(pos1 + 2);
            }
            // A template with neither placeholder shows nothing rather than the raw text.
            if (pos0 == -1 && pos1 == -1) {
                info_desc.setText("");
            } else {
                info_desc.setText(formatted);
            }
        }
    }

    public void setPayAmount(Long amount) {
        if (info_fee != null) {
            // A null amount is shown as the formatted zero.
            info_fee.setText(Yuan.toYunString(amount == null ? 0L : amount.longValue()) + "TC");
        }
    }

    public void setBalance(Long balance) {
        // Builds "（ label: amountTC ）" and colours only the amount. With a 7-letter label, the
        // prefix "（ " + label + ": " is 11 characters, so the span runs from 11 to 11 + the
        // amount's length, using info_fee's current text colour.
        String formatted = Yuan.toYunString(Numbers.def(balance)) + "TC";
        StringBuilder s = new StringBuilder(100);
        s.append("（ ").append(I18nProperty.ACCOUNT_BALANCE_LABEL.getValue()).append(": ");
        int pos = s.length();
        s.append(formatted).append(" ）");
        int color = info_fee.getCurrentTextColor();
        SpannableString span = new SpannableString(s);
        span.setSpan(new ForegroundColorSpan(color), pos, pos + formatted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip_balance.setText(span);
    }
}
