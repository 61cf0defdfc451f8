/*
 * Static factories for the parameter objects of confirm and toast dialogs, which fill titles and
 * text from I18nProperty values.
 */
package org.quatetix.tv.player.utils;

import android.text.SpannableString;

import org.quatetix.tv.player.dialog.param.ConfirmParam;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Yuan;
import org.quatetix.tv.support.utils.Strs;

public class DialogParams {

    /**
     * 构建支付确认弹窗参数
     *
     * @return 参数
     */
    public static ConfirmParam buildPayConfirmParam(long amountOfFen, int seconds) {
        // The localized description is a format template, and the converted amount and the seconds
        // count are its two arguments, in that order.
        SpannableString content = Strs.formatSpannable(I18nProperty.DIALOG_PAY_CFM_DESC.getValue(),
                Yuan.toYunString(amountOfFen), seconds);
        return new ConfirmParam()
                .title(I18nProperty.DIALOG_PAY_CFM_TITLE.getValue())
                .content(content);
    }

    /**
     * 构建确认弹窗参数
     *
     * @param title   标题
     * @param content 内容
     * @param useSub  是否使用 sub 背景
     * @return 参数
     */
    public static ConfirmParam buildConfirmParam(String title, String content, boolean useSub) {
        ConfirmParam param = ConfirmParam.make(title, content);
        // The cast is needed because useSubBg returns a broader type than ConfirmParam.
        return useSub ? (ConfirmParam) param.useSubBg() : param;
    }

    /**
     * 构建支付成功弹窗
     *
     * @return 参数
     */
    public static ToastParam buildPaySucToastParam() {
        return buildSucToastParam(I18nProperty.SUC_PAY.getValue());
    }

    /**
     * 构建成功提示弹窗
     *
     * @param content 内容
     * @return 参数
     */
    public static ToastParam buildSucToastParam(String content) {
        // Success styling with automatic close after 6 seconds; buildPaySucToastParam also goes
        // through here.
        return new ToastParam()
                .success(true)
                .content(content)
                .autoCloseSecs(6);
    }
}
