/*
 * Confirms a paid region subscription. Enter on the confirm button checks login, then reuses a
 * locally stored subscription record if its checksum verifies. Otherwise it compares the price
 * with the account balance and sends a PAY request. A successful payment stores a new checksummed
 * record in the local database and closes the dialog with true, while cancel or Back closes it
 * with false. The pending flag is shared across these steps and blocks a second payment while one
 * is running.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.Map;

import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Sublog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.binding.RegionPayBinding;
import org.quatetix.tv.player.dialog.param.RegionPayParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Paydata;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.utils.Checksum;
import org.quatetix.tv.support.utils.Numbers;

public class RegionPayDialog extends AbstractDialog<RegionPayParam> {

    private static final String TAG = "【Sub】";
    private RegionPayBinding mBinding = new RegionPayBinding();
    /**
     * Set at the start of onPay and cleared when the flow stops early or the PAY response arrives;
     * Enter presses in between only show a pending toast.
     */
    private boolean pending = false;

    public RegionPayDialog(Context context, RegionPayParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_region_pay, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);
        mBinding.init(param);
        registerHandlers();
        MessageHandler.delay(1L, () -> mKeyNavigator.requestFocus(getCurrentFocus(), null));
    }

    private void onPay() {
        if (pending) {
            toast(I18nProperty.PENDING.getValue());
            return;
        }

        pending = true;
        if (!ApiContext.getInstance().isLogin()) {
            pending = false;
            toast(I18nProperty.NO_LOGIN_PROMPT.getValue());
        } else {
            Sublog sublog = getLocalSublog();
            // A stored record for this region id counts as paid only when Checksum.check accepts
            // it, and in that case no server request is made.
            if (sublog != null && Checksum.check(sublog)) {
                doSuccess();
            } else {
                // A null price is treated as 0, which never exceeds the balance. A price of 500
                // with a balance of 300 stops here with an insufficient-balance toast.
                long price = param.getRegionPrice() == null ? 0L : param.getRegionPrice().longValue();
                long balance = ApiContext.getInstance().getAccountBalance();
                if (price > balance) {
                    pending = false;
                    toast(I18nProperty.BALANCE_ISINSUFFICIENT.getValue());
                } else {
                    doSubscribe();
                }
            }
        }
    }

    private void doSubscribe() {
        // The pay params carry the price, the constant 2 and the region id as a long. The
        // subscription length is added as a days string, which is empty when expired days is
        // absent.
        Map params = ApiParams.create_pay_params(param.getRegionPrice(), 2, Numbers.toLong(param.getRegionId()));
        params.put("days", Numbers.toStr(param.getExpiredDays(), ""));
        requestServiceOnUiThread(Service.PAY, params, Paydata.class, (result) -> {
            // The flag is cleared before either branch, so a failed request allows another
            // attempt.
            pending = false;
            if (result.nok()) {
                mBinding.setErrorTips(result.getMsg());
                toast(result.getMsg());
            } else {
                // save2local catches its own errors, so a successful payment still closes the
                // dialog even when the record could not be stored.
                save2local(result.getData());
                doSuccess();
            }
        });
    }

    private void doSuccess() {
        toast(I18nProperty.SUCCESS.getValue());
        pending = false;
        closeDialog(true);
    }

    private void save2local(Paydata data) {
        try {
            Sublog sublog = createSublog(data.getOrdid(), data.getOrd_expire_ms());
            // Deleting by region id first makes the add replace any earlier record for the same
            // region rather than adding a second one.
            DaoService.getInstance(getContext()).delSublog(sublog.getId());
            DaoService.getInstance(getContext()).addSublog(sublog);
        } catch (Throwable e) {
            e.printStackTrace();
            toast("Failed to save data");
        }
    }

    private Sublog getLocalSublog() {
        return DaoService.getInstance(getContext()).getSublog(param.getRegionId());
    }

    private Sublog createSublog(Long ordid, Long expireTs) {
        Sublog sublog = new Sublog();
        sublog.setId(param.getRegionId());
        sublog.setName(param.getRegionName());
        // The checksum field is cleared before Checksum.sum runs over the filled record, and the
        // result is then written back into it; getLocalSublog's record is later verified against
        // this value with Checksum.check.
        sublog.setChsum("");
        sublog.setPrice(param.getRegionPrice());
        sublog.setDays(param.getExpiredDays());
        sublog.setOrdid(ordid);
        sublog.setExpire_ms(expireTs);
        sublog.setCtime(System.currentTimeMillis());
        sublog.setChsum(Checksum.sum(sublog));
        return sublog;
    }

    private void registerHandlers() {
        KeyHandler cancelHandler = mKeyNavigator.handle(mBinding.cancel_btn)
                .onEnter((view, event, handler) -> closeDialog(false));
        mKeyNavigator.handle(mBinding.sure_btn)
                .left(true, cancelHandler)
                .onEnter((view, event, handler) -> onPay());
        // Cancel is the default handler for any view without its own, and Left from the confirm
        // button moves to cancel.
        mKeyNavigator.setDefaultHandlerSelector(v -> cancelHandler);
        mKeyNavigator.setDefaultBack(() -> closeDialog(false));
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
