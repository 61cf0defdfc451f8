/*
 * Shows a membership purchase dialog where the user picks a level and one of up to four fee
 * options, sees the amount to pay, and pays from their balance. onInitialize fills the binding,
 * registers key handlers, then starts two independent requests: LV_FEES fills mFeeList and selects
 * the minimum level, and BALANCE refreshes mCurCoin. Focus moving over the level row or the fee
 * row changes the selection, and each change ends in reCalcPayAmount. That method writes the price
 * or upgrade formula into the binding. Enter on the pay button calls onPay, which checks the
 * selection and balance, then sends LV_EXTEND and closes the dialog on success.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.MemberBinding;
import org.quatetix.tv.player.dialog.param.MemberParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Lvfee;
import org.quatetix.tv.player.model.data.Tvcoin;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.KeyNavigator;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.type.Yuan;

public class MemberDialog extends AbstractDialog<MemberParam> {

  private static final String TAG = "【Member】";
  /**
   * Views and selection state come from Bindings.init in onInitialize; the selected level and
   * selected fee index are both read back from here.
   */
  private MemberBinding     mBinding = new MemberBinding();

  /**
   * Null until LV_FEES returns a non-empty list; getFeeAt treats null as "no fees", so the slots
   * stay untouched before that.
   */
  private List<Lvfee>       mFeeList;
  /**
   * Starts as param.getCurrent() and is replaced by the BALANCE response and by the LV_EXTEND
   * result.
   */
  private Tvcoin            mCurCoin;

  public MemberDialog(Context con, MemberParam param) {
    super(con, param);
  }

  @Override
  protected View getContentView() {
    View v = getLayoutInflater().inflate(R.layout.dialog_member, null);
    // The four fee slots are created when the view is inflated, so onLvSelect and the focus
    // handler can address them by child index 0 to 3.
    LinearLayout fee_list = v.findViewById(R.id.fee_list);
    initFeeList(fee_list);
    return v;
  }

  @Override
  protected void onInitialize() {
    Bindings.init(this, mBinding);
    // Clearing the in-flight flag lets the first pay request through.
    this.mDoing = 0;
    this.mKeyNavigator = new KeyNavigator();
    this.mCurCoin = param.getCurrent();
    mBinding.setUserInfo(mCurCoin);
    mBinding.setMinLevel(param.getMinLv());
    registerHandlers();

    // Focus is requested in a delayed callback, after the key handlers below have been registered.
    MessageHandler.delay(1, () -> {
      mKeyNavigator.requestFocus(getCurrentFocus(), null);
    });
    // Both requests run without waiting for each other, so either may finish first.
    // reCalcPayAmount writes nothing until a level, a fee index and mCurCoin all exist.
    loadLvFees();
    getBalance();
  }

  public boolean dispatchKeyUpEventInternal(KeyEvent event) {
    return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
  }

  /**
   * Each slot gets a 20-unit right margin, converted to pixels, except the last, which has none so
   * the row ends without a trailing gap.
   */
  private void initFeeList(LinearLayout fee_list) {
    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
    int item_margin = (int) Views.toPixels(20, dm);

    LinearLayout.LayoutParams params = Views.createLinearLayoutParams(200, 210);
    params.setMargins(0, 0, item_margin, 0);

    for (int i = 0; i < 4; i++) {
      View item_view = getLayoutInflater().inflate(R.layout.dialog_member_fee_item, null);
      // The view id equals the slot position, 0 to 3.
      item_view.setId(i);
      if (i == 3) {
        LinearLayout.LayoutParams lastParams = Views.createLinearLayoutParams(200, 210);
        lastParams.setMargins(0, 0, 0, 0);
        fee_list.addView(item_view, lastParams);
      } else {
        fee_list.addView(item_view, params);
      }
    }
  }

  /**
   * Returns null for an index past the loaded list or before loading. For example, with 2 fees,
   * indexes 2 and 3 give null, and onLvSelect hides those slots.
   */
  private Lvfee getFeeAt(int idx) {
    if (mFeeList == null || idx < 0 || idx >= mFeeList.size()) {
      return null;
    }

    return mFeeList.get(idx);
  }

  /**
   * Records the level and redraws all four slots with that level's prices. It keeps the currently
   * selected slot if it still has a fee; otherwise it selects the first focusable slot, then
   * recomputes the total.
   */
  private void onLvSelect(int lv) {
    // set current selected lv
    mBinding.setSelectedLevel(lv);

    int feeAt_target = -1;
    for (int i = 0; i < 4; i++) {
      Lvfee fee = getFeeAt(i);
      View item_view = mBinding.fee_list.getChildAt(i);
      // Unused slots become INVISIBLE rather than GONE, so the remaining slots keep their
      // positions. Deselecting them keeps a hidden slot from staying the selection.
      if (null == fee) {
        item_view.setSelected(false);
        item_view.setVisibility(View.INVISIBLE);
      } else {
        // Only a visible slot can become the kept selection; if several are selected, the last one
        // wins.
        if (item_view.isSelected()) {
          feeAt_target = i;
        }
        item_view.setVisibility(View.VISIBLE);
        item_view.findViewById(R.id.fee_amount_duration).setVisibility(View.VISIBLE);
        item_view.findViewById(R.id.fee_selected).setVisibility(View.VISIBLE);
        item_view.findViewById(R.id.loading_icon).setVisibility(View.GONE);

        TextView fee_amount = (TextView) item_view.findViewById(R.id.fee_amount);
        TextView fee_duration = (TextView) item_view.findViewById(R.id.fee_duration);

        // The price depends on both the level and the fee, which is why every level change redraws
        // all amounts.
        long payAmount = mBinding.getLevelFeePrice(lv, fee);
        fee_amount.setText(Yuan.toYunString(payAmount));
        fee_duration.setText(fee.getDays_tip());
      }
    }

    // Nothing selected happens on first load or when the previous slot is now hidden. If no slot
    // is focusable, nothing gets selected and reCalcPayAmount returns 0.
    if (feeAt_target == -1) {
      int firstFocusAt = Views.nextFocusableChildViewIn(0, mBinding.fee_list);
      if (firstFocusAt != -1) {
        Views.setSelectedAndClearOthers(mBinding.fee_list.getChildAt(firstFocusAt), mBinding.fee_list, true);
      }
    }
    reCalcPayAmount();
  }

  private void loadLvFees() {
    Map<String, String> params = ApiParams.create_lv_fees_params();
    requestServiceOnUiThread(Service.LV_FEES, params, (Result<List<Lvfee>> r) -> {
      XLog.d("%s load lv fees: ok: %b(%d), msg: %s", TAG, r.ok(), r.getCode(), r.getMsg());
      // On failure only the error tip changes. A null or empty list is ignored, leaving mFeeList
      // and the slots as they were.
      if (r.nok()) {
        mBinding.setErrTips(r.getMsg());
      } else {
        List<Lvfee> data = r.getData();
        if (data != null && !data.isEmpty()) {
          this.mFeeList = data;
          // Selection starts at the minimum level passed in the dialog parameter.
          this.onLvSelect(param.getMinLv());
        }
      }
    });
  }

  private void getBalance() {
    Map<String, String> params = ApiParams.create_balance_params();
    requestServiceOnUiThread(Service.BALANCE, params, Tvcoin.class, r -> {
      XLog.d("%s get balance: ok: %b(%d), msg: %s", TAG, r.ok(), r.getCode(), r.getMsg());
      if (r.nok()) {
        mBinding.setErrTips(r.getMsg());
      } else {
        Tvcoin data = r.getData();
        // A null payload leaves the previous mCurCoin in place.
        if (data != null) {
          this.mCurCoin = data;
          mBinding.setUserInfo(mCurCoin);
          // The current level from the balance feeds the upgrade formula, so the total must be
          // redone.
          this.reCalcPayAmount();
        }
      }
    });
  }

  /**
   * Returns the amount onPay charges and checks against the balance, and shows the same figure
   * through setFeeExpressionAndResult.
   */
  private long reCalcPayAmount() {
    int selectLv = mBinding.getSelectedLevel();
    int feeAt = mBinding.getSelectedFeeAt();

    // An incomplete state returns 0 without touching the displayed expression or result.
    if (selectLv == -1 || feeAt == -1 || this.mCurCoin == null) {
      return 0;
    }

    Lvfee fee = getFeeAt(feeAt);
    if (fee == null) {
      return 0;
    }

    long payAmount = mBinding.getLevelFeePrice(selectLv, fee);

    // A null current level counts as 0, meaning no level yet.
    int current_lv = mCurCoin.getLv() == null ? 0 : mCurCoin.getLv();
    if (current_lv == 0 || current_lv == selectLv) {
      // no level yet, or same level: plain price
      mBinding.setFeeExpressionAndResult("", payAmount);
      return payAmount;
    }

    // A higher current level shows an error tip but still returns the plain price; onPay does not
    // recheck this case.
    if (current_lv > selectLv) {
      // current level is higher than the selected one
      mBinding.setErrTips(I18nProperty.DIALOG_MEMBER_CURRENT_GT_SELECT.getValue());
      mBinding.setFeeExpressionAndResult("", payAmount);
      return payAmount;
    }

    // An upgrade adds the cost of the days already used at the selected fee's daily rate. For
    // example, price 3000 over 30 days gives dayFee 100; 12 used days add 1200, so the total is
    // 4200. The division truncates: 1000 over 30 gives 33 per day.
    int usedDays = mCurCoin.diffDays();

    Long dayFee = payAmount / fee.getDays();
    Long usedTotal = dayFee * usedDays;
    Long newTotal = payAmount + usedTotal;

    // Only the left side of the formula is built here, ending in " = "; the total is passed
    // separately.
    String cal_str = String.format("%sTC(%dDays * %sTC/Day) + %sTC = ",
            Yuan.toYunString(usedTotal),
            usedDays,
            Yuan.toYunString(dayFee),
            Yuan.toYunString(payAmount));

    mBinding.setFeeExpressionAndResult(cal_str, newTotal);
    return newTotal;
  }

  /**
   * Set to 1 while LV_EXTEND is in flight so repeated Enter presses send nothing. The callback
   * clears it on either outcome.
   */
  private int mDoing = 0;

  private void onPay() {
    int selectedLv = mBinding.getSelectedLevel();
    int selectedFeeIdx = mBinding.getSelectedFeeAt();
    // Computed before validation; a missing level or fee yields 0, but those cases return before
    // the value is used.
    long pay_fee = this.reCalcPayAmount();
    if (selectedLv == -1) {
      mBinding.setErrTips(I18nProperty.REQUIRED_SELECT_MEMBER_LEVEL.getValue());
      return;
    }

    if (selectedFeeIdx == -1) {
      mBinding.setErrTips(I18nProperty.REQUIRED_SELECT_MEMBER_DAYS.getValue());
      return;
    }

    // A missing balance counts as insufficient.
    if (mCurCoin == null || mCurCoin.getBal() == null || mCurCoin.getBal() < pay_fee) {
      mBinding.setErrTips(I18nProperty.BALANCE_ISINSUFFICIENT.getValue());
      return;
    }

    if (mDoing == 1) {
      return;
    }

    mDoing = 1;
    Lvfee feeObj = mFeeList.get(selectedFeeIdx);
    // The request carries the computed amount, the level, mCurCoin.diffDays() and the chosen fee
    // object.
    Map<String, String> params = ApiParams.create_lv_extend_params(pay_fee, selectedLv,
            mCurCoin.diffDays(),
            feeObj);
    requestServiceOnUiThread(Service.LV_EXTEND, params, Tvcoin.class, r -> {
      mDoing = 0;
      if (r.nok()) {
        mBinding.setErrTips(r.getMsg());
      } else {
        Tvcoin data = r.getData();
        this.mCurCoin = data;
        mBinding.setUserInfo(data);
        // The caller receives the new coin state before the dialog closes with a true result.
        param.result(mCurCoin);
        this.closeDialog(true);
      }
    });
  }

  /**
   * Sets up three focus areas: Up from the pay button goes to the fee row, and Up from the fee row
   * goes to the level row. The default handler selector returns the level-row handler, and Back
   * closes with false.
   */
  private void registerHandlers() {
    KeyHandler lvHandler = mKeyNavigator
            .handle(mBinding.level_layout)
            .onFocus((view, event, _self) -> {
              mBinding.cleanErrTips();
              View selected = Views.getChildView(view, mBinding.level_layout);
              // A focused child that maps to -1 is ignored, so the selection and prices stay
              // unchanged.
              int lv = mBinding.getSelectedLevel(selected);
              if (lv != -1) {
                this.onLvSelect(lv);
                this.reCalcPayAmount();
              }
            });

    KeyHandler feeHandler = mKeyNavigator
            .handle(mBinding.fee_list)
            .up(true, lvHandler)
            .onFocus((view, event, _self) -> {
              mBinding.cleanErrTips();
              View selected = Views.getChildView(view, mBinding.fee_list);
              int target_idx = Views.getChildViewAt(selected, mBinding.fee_list);
              int fee_count = mBinding.fee_list.getChildCount();
              // Marks only the focused slot as selected, so getSelectedFeeAt follows focus before
              // the total is recomputed.
              for(int i = 0; i < fee_count; i++) {
                View c = mBinding.fee_list.getChildAt(i);
                boolean is_target = i == target_idx;
                c.setSelected(is_target);
              }
              reCalcPayAmount();
            });

    KeyHandler actionsHandler = mKeyNavigator.handle(mBinding.pay_btn)
            .up(true, feeHandler)
            .onEnter((v, event, _self) -> {
              this.onPay();
            });

    mKeyNavigator.setDefaultHandlerSelector(evt -> lvHandler);
    mKeyNavigator.setDefaultBack(() -> this.closeDialog(false));
  }

  @Override
  protected String TAG() {
    return TAG;
  }
}
