/*
 * Helpers that sleep without a checked exception and run actions, either inline or on a new
 * thread, through Trys.
 */
package org.quatetix.tv.support.utils;

public class Threads {

    /**
     * An interruption ends the sleep early and is swallowed.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable ignore) {
        }
    }

    public static void start(Runnable r, Runnable before) {
        if(before != null || r != null) {
            new Thread(() -> {
                // Both actions run in turn on the same new thread; each is guarded by Trys.run, so
                // a failing before does not stop r.
                Trys.run(before);
                Trys.run(r);
            }).start();
        }
    }

    public static void exeNoCatch(boolean async, Runnable r) {
        if(r!= null) {
            if(async) {
                // With async true, an exception is thrown on the new thread, not to the caller.
                new Thread(() -> Trys.runNoCatch(r)).start();
            } else {
                Trys.runNoCatch(r);
            }
        }
    }

}
