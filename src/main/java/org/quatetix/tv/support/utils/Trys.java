/*
 * Null-guarded wrappers that make one call on an action, callback, listener or dialog and catch
 * any Exception. Each catch prints the stack trace and logs through XLog, so the caller carries
 * on. Every method does nothing when its target is null; delete instead returns false. runNoCatch
 * alone lets failures propagate, and Errors are not caught anywhere.
 */
package org.quatetix.tv.support.utils;

import android.app.Activity;
import android.app.Dialog;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.Map;

import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.dialog.support.AbstractDialog;
import org.quatetix.tv.player.utils.RecyclerScroller;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.DownloadListener;
import org.quatetix.tv.support.type.Result;

public class Trys {

    /**
     * Returns false for null, missing or undeletable files and when deletion throws.
     */
    public static boolean delete(File file) {
        try {
            if(file != null && file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e(e.getMessage(), e);
        }

        return false;
    }

    /**
     * If the map rejects removal, for example because it is unmodifiable, the exception is logged
     * instead of thrown.
     */
    public static void remove(Object key, Map map) {
        if(key != null && map != null) {
            try {
                map.remove(key);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(e.getMessage(), e);
            }
        }
    }

    public static void close(Dialog dialog) {
        if(dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(e.getMessage(), e);
            }
        }
    }

    public static void show(AbstractDialog dialog, Runnable onShow, Runnable onDismiss) {
        if(dialog != null) {
            try {
                dialog.show(onShow, onDismiss);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns true even when r threw, so it can be used inside a boolean expression.
     */
    public static boolean ok(Runnable r) {
        run(r);
        return true;
    }

    /**
     * If the chosen branch is null, nothing runs.
     */
    public static void ifElse(boolean ok, Runnable _if, Runnable _else) {
        run(ok ? _if : _else);
    }

    public static void run(Runnable r) {
        if(r != null) {
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Unlike run, failures reach the caller.
     */
    public static void runNoCatch(Runnable r) {
        if(r != null) {
            r.run();
        }
    }

    /**
     * Runs r only when ok is true.
     */
    public static <D> void runIfOk(boolean ok, Runnable r) {
        if(ok && r != null) {
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("Runnable.run occurred exception: %s", e.getMessage()), e);
            }
        }
    }

    /**
     * Adds the tag and message to the log line to show where the failure arose.
     */
    public static void run(String logTag, String logMsg, Runnable r) {
        if(r != null) {
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s Exception occurred(%s): %s", logTag, logMsg, e.getMessage()), e);
            }
        }
    }

    public static<D> void run(Callback<D> callback, D p) {
        if(callback != null) {
            try {
                callback.doWith(p);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("Run.Callback occurred exception: %s", e.getMessage()), e);
            }
        }
    }

    public static<D> void runIfOk(boolean ok, Callback<D> callback, D p) {
        if(ok && callback != null) {
            try {
                callback.doWith(p);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("Run.Callback occurred exception: %s", e.getMessage()), e);
            }
        }
    }

    public static<D> void run(String logTag, String logMsg, Callback<D> callback, D p) {
        if(callback != null) {
            try {
                callback.doWith(p);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("%s Exception occurred(%s): %s", logTag, logMsg, e.getMessage()), e);
            }
        }
    }

    /**
     * Passes what and data unchanged to Callback.prepare.
     */
    public static<D> void prepare(Callback<D> callback, int what, D data) {
        if(callback != null) {
            try {
                callback.prepare(what, data);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("Callback.prepare exception: %s", e.getMessage()), e);
            }
        }
    }

    public static void run(RecyclerScroller.OnPullDownRefresh refresh, boolean reload) {
        if(refresh != null) {
            try {
                refresh.onRefresh(reload);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("OnPullDownRefresh: %s", e.getMessage()), e);
            }
        }
    }

    public static void run(RecyclerScroller.OnLoadMore loading, boolean reload, Callback<Integer> load) {
        if(loading != null) {
            try {
                loading.onLoad(reload, load);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("OnLoadMore: %s", e.getMessage()), e);
            }
        }
    }

    public static<D> void run(ApiCallback<D> callback, Result<D> result) {
        if(callback != null) {
            try {
                callback.doWith(result);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("ApiCallback(page): %s", e.getMessage()), e);
            }
        }
    }

    /**
     * Each listener event has its own wrapper, so the log names the event that failed.
     */
    public static void success(DownloadListener listener, Result<String> result) {
        if(listener != null) {
            try {
                listener.onSuccess(result);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("DownloadListener.onSuccess: %s", e.getMessage()), e);
            }
        }
    }

    public static void failure(DownloadListener listener, Result<String> result) {
        if(listener != null) {
            try {
                listener.onFailure(result);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("DownloadListener.onFailure: %s", e.getMessage()), e);
            }
        }
    }

    public static void progress(DownloadListener listener, long total, long current) {
        if(listener != null) {
            try {
                listener.onProgress(total, current);
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("DownloadListener.onProgress: %s", e.getMessage()), e);
            }
        }
    }

    /**
     * There are two guards. The outer one catches failures while posting; Trys.run catches
     * failures from r when it later runs on the UI thread, after this method has returned.
     */
    public static void runOnUiThread(Activity activity, Runnable r) {
        if(activity != null && r != null) {
            try {
                activity.runOnUiThread(() -> Trys.run(r));
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e(String.format("Activity.runOnUiThread: %s", e.getMessage()), e);
            }
        }
    }

}
