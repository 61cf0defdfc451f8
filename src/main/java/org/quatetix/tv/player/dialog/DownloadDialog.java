/*
 * Downloads the stream file for one region, shows its progress and lets the user cancel.
 * onInitialize binds the views, wires the key handlers and starts a DataDownloadChainManager. The
 * manager's callbacks post to the UI thread and move mDownloadStatus from WAIT to ING, then to
 * CANCEL, FAIL or SUCCESS. Cancel requests from the close button or Back read that status to
 * decide whether to stop the manager, wait for its failure callback, or close at once. On success
 * the downloaded data is stored as the param's result before the dialog closes with a toast.
 */
package org.quatetix.tv.player.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.dialog.binding.DownloadBinding;
import org.quatetix.tv.player.dialog.param.DownloadParam;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.DataDownloadChainManager;
import org.quatetix.tv.player.utils.DialogParams;
import org.quatetix.tv.player.utils.Dialogs;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.KeyHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Lists;

/**
 * 提示信息: 下载进度
 * <p>
 */
public class DownloadDialog extends AbstractDialog<DownloadParam> {

    public DownloadDialog(Context context, DownloadParam param) {
        super(context, param);
    }

    private final static String TAG = "【Down】";

    private DownloadBinding mBinding = new DownloadBinding();
    private DataDownloadChainManager mDownloadManager;
    /**
     * Written inside runOnUiThread blocks by the download callbacks and read by the key handlers;
     * it decides what cancel and finish do.
     */
    private DownloadStatus mDownloadStatus = DownloadStatus.WAIT;

    private enum DownloadStatus {WAIT, ING, CANCEL, FAIL, SUCCESS}

    @Override
    protected View getContentView() {

        return getLayoutInflater().inflate(R.layout.dialog_download_progress, null);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {

        View focus = getCurrentFocus();
        // Key-ups go through mKeyNavigator, which routes them to the handlers set up in
        // registerHandlers.
        return mKeyNavigator.dispatchKeyEvent(event, focus);
    }

    @Override
    protected void onInitialize() {

        Bindings.init(this, mBinding);
        mBinding.init();
        registerHandlers();
        downloadRegionStreamFile();
    }

    private void registerHandlers() {

        // Enter on the close button cancels straight away, without asking for confirmation.
        KeyHandler closeHandler = mKeyNavigator.handle(mBinding.download_close_btn).onEnter((f, e, h) -> cancelDownload());
        // 返回键交给默认返回处理
        mKeyNavigator.setDefaultHandlerSelector(e -> EventKeys.isBack(e) ? null : closeHandler);
        // Back reaches this default only because the selector above returns null for it; every
        // other key goes to the close button's handler.
        mKeyNavigator.setDefaultBack(this::confirmCancel);
    }

    private void downloadRegionStreamFile() {

        mBinding.setProgress(0, 0);
        mBinding.setTextTips(0, I18nProperty.DOWNLOAD_NORMAL_TIPS.getValue());
        // The chain manager is given a one-element list holding the param's region.
        List<Region> regions = Lists.of(param.getRegion());
        mDownloadManager = new DataDownloadChainManager(regions);
        mDownloadManager.onStart((dlCur) -> runOnUiThread(() -> {
            mDownloadStatus = DownloadStatus.ING;
            mBinding.setProgress(0, 0);
        })).onProgress((total, downloaded) -> runOnUiThread(() -> {
            mBinding.setProgress(total, downloaded);
        })).onContinue((Result r, Region dlPre) -> {
            return r.nok();
        }).onFailure((r, dlNext) -> {
            runOnUiThread(() -> {
                // A failure that follows a user cancel is expected, so it shows the cancel tip and
                // closes. Any other failure sets FAIL and shows the result's message, leaving the
                // dialog open.
                if (mDownloadStatus == DownloadStatus.CANCEL) {
                    mBinding.setTextTips(-1, I18nProperty.DOWNLOAD_CANCAL_TIPS.getValue());
                    finishDownload();
                } else {
                    mDownloadStatus = DownloadStatus.FAIL;
                    mBinding.setTextTips(-1, r.getMsg());
                }
            });
            return;
        }).onSuccess((final Region _r, StreamFileFormat data) -> {
            runOnUiThread(() -> {
                mDownloadStatus = DownloadStatus.SUCCESS;
                mBinding.setTextTips(9, I18nProperty.DOWNLOAD_SUCCESS_TIPS.getValue());
                // The result is stored before finishDownload, so it is already on the param when
                // the dialog closes.
                param.setResult(data);
                finishDownload();
            });
            return;
        }).start();
    }

    private void cancelDownload() {

        try {
            // After success, cancel does nothing, because the success path closes the dialog
            // itself.
            if (mDownloadStatus == DownloadStatus.SUCCESS){
                return;
            }
            // While downloading, only the manager is stopped; the dialog closes later in onFailure
            // when that callback sees CANCEL. A second cancel finds CANCEL, takes the else branch
            // and closes at once.
            if (mDownloadStatus == DownloadStatus.ING && mDownloadManager != null) {
                mDownloadStatus = DownloadStatus.CANCEL;
                mDownloadManager.cancel();
            } else {
                // In WAIT the manager exists but has not reported its start, so it is stopped
                // before closing; FAIL and CANCEL just close.
                if (mDownloadStatus == DownloadStatus.WAIT && mDownloadManager != null) {
                    mDownloadManager.cancel();
                }
                finishDownload();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void confirmCancel() {

        // Only an active download asks for confirmation, and the confirmation's callback then runs
        // cancelDownload; in any other state the cancel runs directly.
        if (mDownloadStatus == DownloadStatus.ING) {

            Dialogs.showConfirmDialog(getContext(), R.drawable.default_dialog_sub_bg, "", I18nProperty.DOWNLOAD_CANCAL_CONFIRM.getValue(),
                    () -> cancelDownload());
        } else {
            cancelDownload();
        }
    }

    private void finishDownload() {
        try {
            // Success closes with a success toast; every other state closes as not confirmed.
            if (mDownloadStatus == DownloadStatus.SUCCESS) {
                Dialogs.toastAndClose(this, DialogParams.buildSucToastParam(I18nProperty.SUCCESS.getValue()), true);
            }
            else {
                closeDialog(false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
