/*
 * Starts the splash activity when the device reports that boot has completed, ignoring null
 * intents and any other action, and logging a failure to start instead of throwing it.
 */
package org.quatetix.tv.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.quatetix.tv.player.activity.SplashActivity;

public class TVAutoStartReceiver extends BroadcastReceiver {

    private static final String TAG = "【Starter】";
    private static final String ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: " + action);
            // Any action other than boot completed returns here without starting anything.
            if (!ACTION.equals(action)) {
                return;
            }
            try {
                Intent startIntent = new Intent(context, SplashActivity.class);
                // The receiver's context is not an activity, so the new-task flag is needed for
                // startActivity to launch from it.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onReceive exception: " + e.getMessage());
            }
        }
    }

    private void toast(Context ctx, String action) {
        try {
            Toast.makeText(ctx, "收到开机启动广播: " + action, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
