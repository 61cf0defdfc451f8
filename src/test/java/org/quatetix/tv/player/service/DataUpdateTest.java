/*
 * Launches the app into HomeActivity and drives TVMainService's version polling by moving
 * Robolectric's clock with idleFor. The first test calls gateway.release(1, null, null), then
 * expects four things: the data-upgrade toast, the app-upgrade confirm, the three stream files at
 * the new version, and the installer intent. The second test leaves home and checks that no
 * versions request follows. Request counts are taken from the gateway's request log, starting at
 * an index saved before the action so earlier traffic is ignored.
 */
package org.quatetix.tv.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.support.enums.I18nProperty;
import org.quatetix.tv.support.enums.StreamType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gateway.Gateway;
import host.Device;

/**
 * Home starts TVMainService, which polls the versions every five minutes or more. Its clock is
 * instrumented (System.currentTimeMillis reads Robolectric's SystemClock), so idleFor moves it on;
 * its six-second tick still runs in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.quatetix.tv.player.service")
public class DataUpdateTest {
    /**
     * One polling period in milliseconds; idling this long makes the next poll due.
     */
    private static final long FIVE_MINUTES = 5 * 60_000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
    }

    @After
    public void tearDown() {
        // Shuts the device down and calls release(0, null, null) on the gateway before the next
        // test.
        device.shutdown();
        gateway.release(0, null, null);
    }

    /**
     * Counts the log entries after index from that start with prefix. For example, from 10 with
     * three later "/download-v2.do" entries gives 3.
     */
    private long since(int from, String prefix) {
        List<String> requests = gateway.requests();
        return requests.subList(from, requests.size()).stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void homeInstallsANewerDataVersionOnceWithANoticeThenOffersTheNewerAppToTheInstaller() throws Exception {
        // Allows package installs, so the app may start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        TVPreferences prefs = new TVPreferences(app);
        int from = gateway.requests().size();
        gateway.release(1, null, null);

        // Moves the service clock one full period on, so its next tick polls the versions.
        device.idleFor(FIVE_MINUTES);
        // Searches every dialog shown so far, not just the top one, for a showing ToastDialog with
        // the data-upgrade text.
        assertTrue(device.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ToastDialog && d.isShowing()
                && ((TextView) d.findViewById(R.id.content)).getText().toString().equals(I18nProperty.DATA_UPGRADE_DESC.getValue())), 30000));
        // The app version comes after the data versions: its offer follows their download.
        assertTrue(device.waitUntil(() -> device.dialog() instanceof ConfirmDialog
                && device.screenText().contains(I18nProperty.APP_UPGRADE_TITLE.getValue()), 30000));
        // LIVE, VOD and SERIES each have their own data file, and all three now parse as version
        // D20250601-1.
        for (StreamType type : new StreamType[]{StreamType.LIVE, StreamType.VOD, StreamType.SERIES}) {
            assertEquals("D20250601-1", StreamCacheV2.parseFile(new File(prefs.getStreamDataFilePath(type))).getVersionName());
        }
        assertEquals(1051L, (long) prefs.getNewest_apk_version());
        // One download per stream type and one apk download: each version was fetched once during
        // the wait.
        assertEquals(3, since(from, "/download-v2.do"));
        assertEquals(1, since(from, "/download.do"));

        // Right moves to sure on the app-upgrade confirm, and enter accepts it.
        device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Runs the main looper briefly so the install intent is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a VIEW intent typed as an Android package, with a URI ending in the
        // stored apk's file name.
        assertTrue(installer.getData().toString().endsWith("/" + new File(prefs.getNewest_apk_path()).getName()));
    }

    @Test
    public void leavingHomeStopsTheVersionPolling() {
        // Presses back up to five times, stopping once the exit confirm shows.
        for (int i = 0; i < 5 && !(device.dialog() instanceof ConfirmDialog); i++) {
            device.press(KeyEvent.KEYCODE_BACK);
        }
        device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Confirming exit finishes home and leaves no current activity.
        assertNull(device.current());

        int from = gateway.requests().size();
        device.idleFor(FIVE_MINUTES);
        // The 8 s real-time wait spans more than one six-second tick, so a poller that was still
        // running would have requested versions by then.
        assertFalse(device.waitUntil(() -> since(from, "/gateway.do versions") > 0, 8000));
    }
}
