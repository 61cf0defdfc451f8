/*
 * Backs a membership purchase dialog that shows the user's balance and remaining days, three level
 * options, a fee list and a computed total with a pay button. setUserInfo fills the info area from
 * a Tvcoin, or from fixed placeholders when it is null. setMinLevel limits which options can take
 * focus, and setSelectedLevel marks one of them. The getSelectedLevel overloads map options back
 * to 1, 2 or 3, which getLevelFeePrice turns into an Lvfee price.
 */
package org.quatetix.tv.player.dialog.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.data.Lvfee;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.UserLV;
import org.quatetix.tv.support.type.Yuan;

public class MemberBinding extends ViewBinding {
    @Binding(id = R.id.title, i18n_prop = I18nProperty.DIALOG_MEMBER_TITLE)
    public TextView title;
    @Binding(id = R.id.error_tips)
    public TextView error_tips;

    /**用户信息*/
    @Binding(id = R.id.user_info_label, i18n_prop = I18nProperty.DIALOG_MEMBER_USER_INFO_LABEL)
    public TextView user_info_label;
    @Binding(id = R.id.tb_bal_amt)
    public TextView tb_bal_amt;
    @Binding(id = R.id.tb_bal_unit, i18n_prop = I18nProperty.TB_UNIT)
    public TextView tb_bal_unit;
    @Binding(id = R.id.duration_unit)
    public TextView duration_unit;
    @Binding(id = R.id.duration_time)
    public TextView duration_time;

    /**会员等级选择*/
    @Binding(id = R.id.level_title, i18n_prop = I18nProperty.DIALOG_MEMBER_LEVEL_TITLE)
    public TextView level_title;
    @Binding(id = R.id.level_cur_value)
    public TextView level_cur_value;
    @Binding(id = R.id.level_layout)
    public LinearLayout level_layout;
    @Binding(id = R.id.level_1)
    public TextView level_1;
    @Binding(id = R.id.level_2)
    public TextView level_2;
    @Binding(id = R.id.level_3)
    public TextView level_3;

    /**计费项*/
    @Binding(id = R.id.fee_title, i18n_prop = I18nProperty.DIALOG_MEMBER_FEE_CACL_LABEL)
    public TextView fee_title;
    @Binding(id = R.id.fee_list)
    public LinearLayout fee_list;
    @Binding(id = R.id.fee_expression)
    public TextView fee_expression;
    @Binding(id = R.id.fee_calc_result)
    public TextView fee_calc_result;
    @Binding(id = R.id.pay_btn, i18n_prop = I18nProperty.DIALOG_MEMBER_PAY_BUTTON)
    public TextView pay_btn;

    public MemberBinding() {}

    public void setErrTips(String err) {
        error_tips.setText(err);
        error_tips.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the tip's space in the layout stays reserved.
     */
    public void cleanErrTips() {
        error_tips.setVisibility(View.INVISIBLE);
    }

    public void setUserInfo(Tvcoin tvcoin) {
        if (tvcoin != null) {
            tb_bal_amt.setText(Yuan.toYunString(tvcoin.getBal()));

            int days = tvcoin.diffDays();

            // A zero or negative day count shows the expired text and hides the unit. The positive
            // branch sets only the number and leaves the unit's visibility as it was.
            if(days <= 0) {
                duration_unit.setVisibility(View.INVISIBLE);
                duration_time.setText(I18nProperty.USER_LV_EXPIRED.getValue());
            } else {
                duration_time.setText(Integer.toString(days));
            }

            level_cur_value.setText(UserLV.getShowName(tvcoin.getLv()));
        } else {
            // Without a Tvcoin the area falls back to a zero balance, the expired text and the
            // level label Lv0.
            tb_bal_amt.setText("0.00");
            duration_unit.setVisibility(View.INVISIBLE);
            duration_time.setText(I18nProperty.USER_LV_EXPIRED.getValue());

            level_cur_value.setText("Lv0");
        }
    }

    /**
     * Each option is made focusable only when its UserLV code is at least level.
     */
    public void setMinLevel(int level) {
        Views.setFocusable(level_1, UserLV.LV1.getCode() >= level, false);
        Views.setFocusable(level_2, UserLV.LV2.getCode() >= level, false);
        Views.setFocusable(level_3, UserLV.LV3.getCode() >= level, false);
    }

    public void setFeeExpressionAndResult(String expresion, Long result) {
        // A null or empty expression shows nothing and is set to GONE so it takes no space. The
        // result is always formatted and has TC appended.
        fee_expression.setText(expresion == null ? "" : expresion);
        fee_calc_result.setText(Yuan.toYunString(result) + "TC");

        boolean notEmpty = expresion != null && !expresion.isEmpty();
        fee_expression.setVisibility(notEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The chosen option is passed first, followed by the other two. Any level outside 1 to 3
     * leaves every option as it was.
     */
    public void setSelectedLevel(int level) {
        if (level == 1) {
            Views.setSelected(true,
                    level_1, level_2, level_3);
        } else if (level == 2) {
            Views.setSelected(true,
                    level_2, level_1, level_3);
        } else if (level == 3) {
            Views.setSelected(true,
                    level_3, level_2, level_1);
        }
    }

    public int getSelectedLevel() {
        // Checks from level_1 upward, so if several options are selected the lowest one wins.
        // Returns -1 when none is selected.
        return level_1.isSelected() ? 1 :
                level_2.isSelected() ? 2 :
                        level_3.isSelected() ? 3 : -1;
    }

    public int getSelectedLevel(View view) {
        // Compares by identity, so any view other than the three options, such as pay_btn, gives
        // -1.
        return  level_1 == view ? 1 :
                level_2 == view ? 2 :
                level_3 == view ? 3 : -1;
    }

    public Long getLevelFeePrice(int level, Lvfee lvfee) {
        // Levels outside 1 to 3, including the -1 from getSelectedLevel, return null. lvfee itself
        // must not be null.
        return level == 1 ? lvfee.getLv1_fee() :
                level == 2 ? lvfee.getLv2_fee() :
                        level == 3 ? lvfee.getLv3_fee() : null;
    }

    /**
     * Returns the index of the first selected child of fee_list, or -1 when none is selected.
     */
    public int getSelectedFeeAt() {
        int NUM = fee_list.getChildCount();

        for (int i = 0; i < NUM; i++) {
            if (fee_list.getChildAt(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }
}
