/*
 * Lists the user's cards fetched from the LST_TVCODE service and lets the user pick one to use.
 * Binding setup, adapter creation and handler registration all run before the request is sent, so
 * the adapter already exists when results arrive. The binding owns key handling and the use
 * confirmation, while this class looks up the selected card by index.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.dialog.adapter.UseListAdapter;
import org.quatetix.tv.player.dialog.binding.UseBinding;
import org.quatetix.tv.player.dialog.param.UseParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.utils.Lists;

public class UseDialog extends AbstractDialog<UseParam> {

    private static final String TAG = "【Use】";
    private UseBinding mBinding = new UseBinding();
    private UseListAdapter mListAdapter;

    public UseDialog(Context context, UseParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.dialog_use, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        return mKeyNavigator.dispatchKeyEvent(event, getCurrentFocus());
    }

    @Override
    protected void onInitialize() {
        Bindings.init(this, mBinding);
        mBinding.init();
        mListAdapter = new UseListAdapter(this, mBinding);
        registerHandlers();
        MessageHandler.delay(1L, () -> mKeyNavigator.requestFocus(getCurrentFocus(), null));
        loadMyCards();
    }

    private void registerHandlers() {
        mBinding.registerHandlers(this, param, mKeyNavigator, (idx) -> {
            // The callback receives a list index, and an index with no card is ignored rather than
            // confirmed.
            Tvcode selectedTvcode = mListAdapter.getChildAt(idx);
            if (selectedTvcode != null) {
                mBinding.onConfirmUse(this, param, selectedTvcode);
            }
        });
    }

    @Override
    public boolean isPending() {
        // The dialog also reports pending while the binding is synchronizing expiry data.
        return super.isPending() || mBinding.isExpireSynchronizing();
    }

    private void loadMyCards() {
        Map params = ApiParams.create_lst_tvcode_params(null, null);
        requestServiceOnUiThread(Service.LST_TVCODE, params, (result) -> {
            // An error response shows its message as a tip. An empty list leaves the adapter
            // unchanged, so no cards are shown.
            if (result.nok()) {
                mBinding.setErrTips(result.getMsg());
            } else {
                List<Tvcode> tvcodes = Lists.asList(result.getData(), Tvcode.class);
                if (!Lists.isEmpty(tvcodes)) {
                    mListAdapter.show(tvcodes);
                }
            }
        });
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
