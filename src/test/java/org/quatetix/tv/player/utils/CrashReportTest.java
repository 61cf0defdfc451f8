/*
 * Checks crash reporting. An uncaught exception on a thread is sent to the server at once. When
 * the server cannot be reached, the trace is kept as a crash_<14 digits>.trace file in the app's
 * documents folder; the next start sends it with its file name and deletes it. The server address
 * comes from the tv.server system property, which the test changes and then restores.
 */
package org.quatetix.tv.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private final Device device = new Device();
    /**
     * Folder where unsent crash traces are kept.
     */
    private final File traces = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

    /**
     * join waits for the thread to die, so its uncaught-exception handling has run before the
     * caller checks the results.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void aCrashIsSentAtOnceOrKeptInItsFileUntilTheNextStartSendsIt() throws Exception {
        Gateway gateway = TestServer.start();
        crash("first crash");
        assertEquals(1, gateway.crashLogs().size());
        // A crash sent directly carries no file name.
        assertNull(gateway.crashLogs().get(0).file);
        assertTrue(gateway.crashLogs().get(0).body.contains("IllegalStateException: first crash"));
        assertEquals(0, traces.list().length);

        String server = System.getProperty("tv.server");
        // Points reports at a local port where sending fails, as the kept file below shows.
        System.setProperty("tv.server", "http://127.0.0.1:9");
        crash("second crash");
        File[] kept = traces.listFiles();
        assertEquals(1, kept.length);
        assertTrue(kept[0].getName().matches("crash_\\d{14}\\.trace"));

        // Restoring the address lets the next launch reach the server and send the kept trace.
        System.setProperty("tv.server", server);
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> gateway.crashLogs().size() == 2, 30000));
        assertEquals(kept[0].getName(), gateway.crashLogs().get(1).file);
        assertTrue(gateway.crashLogs().get(1).body.contains("IllegalStateException: second crash"));
        assertEquals(0, traces.list().length);
    }
}
