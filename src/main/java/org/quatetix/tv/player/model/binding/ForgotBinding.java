/*
 * Holds the views and resource strings of the forgot-password screen, along with the state rules
 * that tie them together. The screen has two steps in one layout: the email step while
 * account_step_layout is visible, and the password step once switchPasswordStep hides it, so
 * isInputEmailStep reads the current step straight from that visibility. Within a step, the
 * selected flag on each TextInputView marks where typing goes; getCurrentInputText resolves that
 * target, and deleteSelectedInput and canBack act on it. error_tips is shown or hidden for
 * messages, and msg_code and msg_id are plain fields with no binding.
 */
package org.quatetix.tv.player.model.binding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.ResId;
import org.quatetix.tv.widget.TextInputView;

public class ForgotBinding {

    /**
     * 主标题
     */
    @Binding(id = R.id.title, i18n_prop = I18nProperty.FORGOT_TITLE_LABEL)
    public TextView title;

    /**
     * 显示输入的账号
     */
    @Binding(id = R.id.register_account)
    public TextView register_account;

    /**
     * 输入提示
     */
    @Binding(id = R.id.guide_tips, i18n_prop = I18nProperty.GUIDE_TEXT_TIP)
    public TextView guide_tips;

    /**
     * 密码输入标题
     */
    @Binding(id = R.id.password_title, i18n_prop = I18nProperty.REGISTER_PASSWORD_TITLE_LABEL)
    public TextView password_title;

    /*
    * 邮箱输入步骤
    * */

    /**
     * 账户输入步骤布局
     */
    @Binding(id = R.id.account_step_layout)
    public LinearLayout account_step_layout;


    /**
     * 邮箱输入框
     */
    @Binding(id = R.id.email, i18n_prop = I18nProperty.INPUT_EMAIL_TIP, setter = "setHint")
    public TextInputView email_input;

    /**
     * 快速输入域名
     */
    @Binding(id = R.id.fast_input_domain)
    public LinearLayout fast_input_domain;

    /**
     * 下一步按钮
     */
    @Binding(id = R.id.next_btn, i18n_prop = I18nProperty.NEXT_STEP_BTN)
    public TextView next_btn;

    /**
     * 账户输入提示
     */
    @Binding(id = R.id.account_tips_label, i18n_prop = I18nProperty.REGISTER_PASSWORD_SET_ACCOUNT_TIPS)
    public TextView account_tips_label;

    /*
    * 密码输入步骤
    * */

    /**
     * 密码输入步骤布局
     */
    @Binding(id = R.id.password_step_layout)
    public LinearLayout password_step_layout;

    /**
     * 密码输入框
     */
    @Binding(id = R.id.password1, i18n_prop = I18nProperty.INPUT_PASSWORD_TIP, setter = "setHint")
    public TextInputView password1_input;

    /**
     * 再次输入密码框
     */
    @Binding(id = R.id.password2, i18n_prop = I18nProperty.INPUT_PASSWORD_AGAIN_TIP, setter = "setHint")
    public TextInputView password2_input;

    /**
     * 提交按钮
     */
    @Binding(id = R.id.submit_btn, i18n_prop = I18nProperty.SUBMIT_BTN_TEXT)
    public TextView submit_btn;

    /*
    * 键盘布局
    * */

    /**
     * 键盘布局
     */
    @Binding(id = R.id.keyboard_grid_layout)
    public GridLayout keyboard_grid;

    /**
     * 数字键1
     */
    @Binding(id = R.id.number_1)
    public TextView number_1;

    /**
     * 删除键
     */
    @Binding(id = R.id.key_delete)
    public TextView key_delete;

    /**
     * 下一步键
     */
    @Binding(id = R.id.key_next)
    public TextView key_next;

    /**
     * 返回按钮
     */
    @Binding(id = R.id.back_btn)
    public TextView back_btn;

    /**
     * 键盘大小写转换键
     */
    @Binding(id = R.id.key_cap_shift)
    public TextView key_cap_shift;

    /**
     * 错误提示区域
     */
    @Binding(id = R.id.error_tips_bar)
    public TextView error_tips;

    /**
     * 消息编码
     */
    public String msg_code;

    /**
     * 消息ID
     */
    public Long msg_id;

    /**
     * 大小写切换图标1
     */
    @Binding(id = R.string.font_caps_1, type = ResId.STRING)
    public String font_caps_1;

    /**
     * 大小写切换图标2
     */
    @Binding(id = R.string.font_caps_2, type = ResId.STRING)
    public String font_caps_2;

    /**
     * 是否处于邮箱输入步骤
     *
     * @return - 匹配当前布局可见性
     */
    public boolean isInputEmailStep() {
        // 账户输入布局可见说明处于邮箱输入步骤
        return this.account_step_layout.getVisibility() == View.VISIBLE;
    }

    /**
     * 大小写转换
     *
     * @param normalWord - 键帽文本
     * @param capWord    - 键帽文本
     */
    public void shiftCaps(String normalWord, String capWord) {
        // The whole keyboard_grid and the shift key are passed on, together with the two captions
        // the caller supplies.
        Views.shiftCaps(this.keyboard_grid, this.key_cap_shift, normalWord, capWord);
    }

    /**
     * 获取当前输入域
     *
     * @return - 返回当前选中的输入域，没有选中返回空
     */
    public TextInputView getCurrentInputText() {
        // 依据当前流程返回对应的输入域
        if (this.isInputEmailStep()) {
            // 邮箱输入
            if (this.email_input.isSelected()) {
                // On the email step only the email field counts; if it is not selected the method
                // falls through to null, even when a password field still carries its selected
                // flag.
                return this.email_input;
            }
        } else {
            // 两次密码输入，第一次密码优先
            if (this.password1_input.isSelected()) {
                // On the password step the first field wins if both carry the flag;
                // selectedPasswordInput and switchPasswordStep each leave exactly one of them
                // selected.
                return this.password1_input;
            } else if (this.password2_input.isSelected()) {
                return this.password2_input;
            }
        }
        // 返回空表示未选中
        return null;
    }

    /**
     * 获取当前密码输入域
     *
     * @return - 返回当前选中的密码输入域，没有选中返回空
     */
    public TextInputView getSelectedPasswordInput() {
        // 进行两次密码输入，第一次密码优先
        if (this.password1_input.isSelected()) {
            // Uses the same priority as getCurrentInputText but ignores the current step, so it
            // can return a password field while the email step is showing.
            return this.password1_input;
        } else if (this.password2_input.isSelected()) {
            return this.password2_input;
        }
        // 返回空表示未选中
        return null;
    }

    /**
     * 删除当前选中
     */
    public void deleteSelectedInput() {
        // 找到当前选中的文本输入选中
        TextInputView selectedInput = this.getCurrentInputText();
        // 有则执行移除
        if (selectedInput != null) {
            // With no field selected the delete is ignored.
            selectedInput.deleteValue();
        }
    }

    /**
     * 是否可以走回退流程
     *
     * @return - 没有选中的输入框或当前输入框内容为空则返回true
     */
    public boolean canBack() {
        // 找到当前选中的文本输入框
        TextInputView currentInput = this.getCurrentInputText();
        // Example: a selected field holding "ab" gives false; after two deletions the field is
        // empty and true is returned, which is also the result when no field is selected.
        return currentInput == null || currentInput.getValue().isEmpty();
    }

    /**
     * 切换到密码输入步骤
     */
    public void switchPasswordStep() {
        // 展示密码输入布局
        this.password_step_layout.setVisibility(View.VISIBLE);
        // 关闭账户输入布局
        this.account_step_layout.setVisibility(View.GONE);
        // 去除邮箱输入框选中状态
        this.email_input.setSelected(false);
        // 去除下一步按钮选中状态
        this.next_btn.setSelected(false);

        // 显示输入的邮箱账号
        String value = this.email_input.getValue();
        // The typed email is copied to register_account so it stays visible after the email layout
        // is hidden.
        this.register_account.setText(value);

        // 选中第一个密码输入框
        this.password1_input.setSelected(true);
        // 取消选中确认密码输入框
        this.password2_input.setSelected(false);
        // 取消选中提交按钮
        this.submit_btn.setSelected(false);
    }

    /**
     * 选择当前密码输入域
     *
     * @param index - 1为第一个密码输入框, 其他为第二个
     */
    public void selectedPasswordInput(int index) {
        // Exactly one field is selected afterwards: index 1 selects the first field, and any other
        // value, such as 0 or 2, selects the second.
        this.password1_input.setSelected(index == 1);
        this.password2_input.setSelected(index != 1);
    }

    /**
     * 设置错误提示
     *
     * @param message - 展示消息
     */
    public void setErrTips(String message) {
        // 设置提示文本并显示
        this.error_tips.setText(message == null ? "" : message);
        // The bar becomes visible on every call, and a null message is shown as empty text;
        // cleanErrTips only hides the bar and leaves the old text in place.
        this.error_tips.setVisibility(View.VISIBLE);
    }

    /**
     * 清空错误提示信息
     */
    public void cleanErrTips() {
        // 隐藏错误提示
        this.error_tips.setVisibility(View.GONE);
    }

}
