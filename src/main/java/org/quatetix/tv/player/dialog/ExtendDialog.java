/*
 * Lists the user's Tvcode entries and lets one be applied. onInitialize binds the views, creates
 * the list adapter, adds a layout listener, registers the key handlers, queues an initial focus
 * request and loads the entries from the LST_TVCODE service. The service result either fills the
 * adapter or shows an error tip. Picking a list position hands its Tvcode to the binding's confirm
 * step. The dialog counts as pending while the binding is synchronizing an expiry.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.adapter.ExtendListAdapter;
import org.quatetix.tv.player.dialog.binding.ExtendBinding;
import org.quatetix.tv.player.dialog.param.ExtendParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.utils.Lists;

/**
 * 提示信息: 续费卡
 * <p>
 */
public class ExtendDialog extends AbstractDialog<ExtendParam> {

    public ExtendDialog(Context context, ExtendParam param) {
        super(context, param);
    }

    private final static String TAG = "【Extend】";
    private ExtendBinding mBinding = new ExtendBinding();
    private ExtendListAdapter mExtendListAdapter;

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_extend, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {

        View focus = getCurrentFocus();
        return mKeyNavigator.dispatchKeyEvent(event, focus);
    }

    @Override
    protected void onInitialize() {

        Bindings.init(this, mBinding);
        mBinding.init();
        mExtendListAdapter = new ExtendListAdapter(this, mBinding);

        // 更新布局尺寸
        mBinding.dialog_content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Runs on every layout pass. Once the content has a measured width, that width is
            // written into its layout params and an empty adapter is hidden.
            ViewGroup.LayoutParams layoutParams = mBinding.dialog_content.getLayoutParams();
            if (mBinding.dialog_content.getWidth() > 0) {
                layoutParams.width = mBinding.dialog_content.getWidth();
                if (mExtendListAdapter.isEmpty()) {
                    mExtendListAdapter.hidden();
                }
            }
        });

        this.registerHandlers();

        // Queued through MessageHandler rather than run now, so the navigator asks for focus after
        // initialization has returned.
        MessageHandler.delay(1, () -> {
            mKeyNavigator.requestFocus(getCurrentFocus(), null);
        });

        this.loadMyCards();
    }

    private void registerHandlers() {

        mBinding.registerHandlers(this, param, mKeyNavigator, position -> {

            // A position with no Tvcode in the adapter is ignored; otherwise the binding runs its
            // confirm-use step with this dialog and param.
            Tvcode tvcode = mExtendListAdapter.getChildAt(position);
            if (tvcode != null) {
                mBinding.onConfirmUse(this, param, tvcode);
            }
        });
    }

    @Override
    public boolean isPending() {
        // Adds the binding's expiry synchronization to the base class's own pending state.
        return super.isPending() || mBinding.isExpireSynchronizing();
    }

    private void loadMyCards() {

        Map params = ApiParams.create_lst_tvcode_params(null, 2);
        requestServiceOnUiThread(Service.LST_TVCODE, params, result -> {

                    // A failed result shows its message as the error tip; otherwise its data is
                    // converted to a Tvcode list and shown in the adapter.
                    if (result.nok()) {
                        mBinding.setErrTips(result.getMsg());
                    } else {
                        List<Tvcode> tvcodes = Lists.asList(result.getData(), Tvcode.class);
                        mExtendListAdapter.show(tvcodes);
                    }
                });
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
