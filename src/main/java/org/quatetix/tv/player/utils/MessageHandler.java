/*
 * Process-wide Handler singleton that runs Runnables passed as message objects or posted with a
 * delay, and logs failures instead of throwing them to callers.
 */
package org.quatetix.tv.player.utils;

import android.os.Handler;
import android.os.Message;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.support.utils.Trys;

@SuppressWarnings("all")
public class MessageHandler extends Handler {

    private static final String TAG = "【HANDLER】";

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of whichever
     * thread first calls getInstance, and all work runs on that thread.
     */
    private static MessageHandler INSTANCE;

    public static MessageHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (MessageHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MessageHandler();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Runs msg.obj only when it is a Runnable; any other message is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.obj instanceof Runnable) {
                Trys.run(TAG, "HandleMessage", (Runnable) msg.obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(String.format("%s handleMessage exception: %s", TAG, e.getMessage()), e);
        }
    }

    /**
     * Queues the action even when called on the handler's own thread, so it never runs
     * synchronously inside this call.
     */
    public static void runOnUiThread(Runnable action) {
        if (action != null) {
            try {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = action;
                getInstance().sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s runOnUiThread exception: %s", TAG, e.getMessage()), e);
            }
        }
    }

    /**
     * delayed is in milliseconds; the action runs through Trys.run inside a new wrapper lambda.
     */
    public static void delay(long delayed, Runnable action) {
        if (action != null) {
            try {
                getInstance().postDelayed(() -> Trys.run(action), delayed);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s delay exception: %s", TAG, e.getMessage()), e);
            }
        }
    }

    /**
     * Removes pending posts whose callback is this exact Runnable object.
     */
    public static void cleanCallbacks(Runnable task) {
        if (task != null) {
            try {
                getInstance().removeCallbacks(task);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s cleanCallbacks exception: %s", TAG, e.getMessage()), e);
            }
        }
    }
}
