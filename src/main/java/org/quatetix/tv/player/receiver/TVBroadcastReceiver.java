/*
 * Relays app events over local broadcasts, with one receiver registered per activity.
 * sendBroadcast wraps an "act" string and an optional extra in an intent under a single fixed
 * action, and each registered receiver dispatches on that act: a finished player package download
 * triggers an upgrade, and a finished data download notifies the activity and shows a short toast.
 * registerReceiver and unregisterReceiver keep a static map from activity to receiver in step with
 * the local broadcast registrations, so each activity should pair the two calls.
 */
package org.quatetix.tv.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.activity.utils.HomeUtils;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.dialog.param.ToastParam;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class TVBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "【Receiver】";
    /**
     * Keyed by activity, holding at most one receiver per activity, which lets registerReceiver
     * skip repeats and lets unregisterReceiver find the instance to remove.
     */
    private static final Map<TVCompatActivity, TVBroadcastReceiver> LISTENERS = new ConcurrentHashMap<>();

    /**
     * Every event shares this one action; the "act" extra tells events apart.
     */
    public static final String ACTION = "org.quatetix.tv.player.receiver.DataVersionBroadcastReceiver";
    public static final String DOWNLOAD_APK_SUCCESS = "download_apk_success";
    public static final String DOWNLOAD_DATA_SUCCESS = "download_data_success";

    private TVCompatActivity mActivity;

    public TVBroadcastReceiver(TVCompatActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Intents with other actions are ignored; any exception during handling is logged and
            // swallowed.
            if (ACTION.equals(intent.getAction())) {
                String act = intent.getStringExtra("act");
                XLog.i("%s onReceive: act: %s", TAG, act);
                // The apk act is compared ignoring case, while the data act below must match
                // exactly.
                if (DOWNLOAD_APK_SUCCESS.equalsIgnoreCase(act)) {
                    String apkPath = intent.getStringExtra("apk.path");
                    // An upgrade starts only if the path extra is non-blank and names an existing
                    // file.
                    if (Strs.isNotBlank(apkPath)) {
                        File apk = new File(apkPath);
                        if (apk.exists()) {
                            this.onApkUpgrade(apk);
                        }
                    }
                }
                else if (DOWNLOAD_DATA_SUCCESS.equals(act)) {
                    // The stream type arrives as a string extra and is converted to an integer
                    // code before lookup; null and UNK results are dropped.
                    Integer type = Numbers.toInteger(intent.getStringExtra("stream.type"));
                    StreamType streamType = StreamType.byCode(type);
                    if (streamType != null && streamType != StreamType.UNK) {
                        this.onDataDownload(streamType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s onReceive: %s", TAG, e.getMessage()), e);
        }
    }

    private TVCompatActivity getActivity() {
        try {
            Set<TVCompatActivity> sets = LISTENERS.keySet();
            for (TVCompatActivity ca : sets) {
                TVBroadcastReceiver receiver = LISTENERS.get(ca);
                if (receiver == this) {
                    return ca;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void onApkUpgrade(File apk) {
        try {
            HomeUtils.LAST_CANCEL_UPGRADE_PLAYER_TIME = 0;
            HomeUtils.upgradePlayer(mActivity, apk);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s onApkUpgrade: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * Does nothing unless the activity allows notification for this type; the change callback runs
     * on the UI thread inside Trys.run with the value 2, and the toast closes itself after 6
     * seconds.
     */
    private void onDataDownload(StreamType type) {
        try {
            if (mActivity.allowNotifyDataVersionChanged(type)) {
                mActivity.runOnUiThread(() -> {
                    Trys.run(() -> mActivity.onDataVersionChanged(2, type));
                });

                ToastParam param = new ToastParam()
                        .autoCloseSecs(6)
                        .content(I18nProperty.DATA_UPGRADE_DESC.getValue());
                mActivity.show(new ToastDialog(mActivity, param), () -> {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s onDataDownload: %s", TAG, e.getMessage()), e);
        }
    }

    public static synchronized void registerReceiver(TVCompatActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Registering twice for the same activity does nothing, so only one receiver per
            // activity is added to the local broadcast manager.
            if (!LISTENERS.containsKey(activity)){
                TVBroadcastReceiver receiver = new TVBroadcastReceiver(activity);
                LISTENERS.put(activity, receiver);

                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION);

                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s registerReceiver: %s", TAG, e.getMessage()), e);
        }
    }

    public static synchronized void unregisterReceiver(TVCompatActivity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Removing from the map first means a second unregister call for the same activity
            // finds nothing and returns.
            TVBroadcastReceiver receiver = LISTENERS.remove(activity);
            if (receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s unregisterReceiver: %s", TAG, e.getMessage()), e);
        }
    }

    public static void sendBroadcast(Context context, String act) {
        sendBroadcast(context, act, null, null);
    }

    /**
     * The extra is added only when the key is non-blank; for example sendBroadcast(ctx,
     * DOWNLOAD_DATA_SUCCESS, "stream.type", "1") yields an intent carrying both act and
     * stream.type. The send itself is deferred by 10 ms through MessageHandler.
     */
    public static void sendBroadcast(Context context, String act, String key, String val) {
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION);
            intent.putExtra("act", act);
            if (Strs.isNotBlank(key)) {
                intent.putExtra(key, val);
            }
            MessageHandler.delay(10L, () -> {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s sendBroadcast: %s", TAG, e.getMessage()), e);
        }
    }
}
