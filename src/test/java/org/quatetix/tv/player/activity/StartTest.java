/*
 * Drives the app from its launcher intent through the Device helper and checks three start paths.
 * A normal start goes through SplashActivity to HomeActivity with the server's regions and
 * settings loaded. An expired trial shows a ToastDialog and then GuideActivity. An unreachable
 * server makes the splash show its error, and a retry succeeds once the server property is set
 * back. TestServer starts before each test, and the tv.server system property decides where the
 * app connects.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.ToastDialog;
import org.quatetix.tv.player.model.binding.SplashViewBinding;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit builds a new test object for each test method, so every test gets its own Device.
     */
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void startsFromTheLauncherThroughTheSplashToHomeWithTheServersData() {
        device.launch(Device.launcherIntent());
        assertTrue(device.current() instanceof SplashActivity);
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        // Only regions of type 1 are counted, and the server's data must hold exactly three of
        // them.
        assertEquals(3, ApiContext.getInstance().getRegions().stream().filter(r -> r.getType() == 1).count());
        assertTrue(ApiContext.getInstance().getSetting().getAnonymous_dur_minutes() > 0);
    }

    @Test
    public void anExpiredTrialLeadsThroughANoticeToTheGuideWhereBackLeaves() {
        // Moves the trial start back by 24 * 3600_000 ms, one full day, before launch, so the
        // trial counts as expired.
        new TVPreferences(RuntimeEnvironment.getApplication()).setTrial_period_start_millis(System.currentTimeMillis() - 24 * 3600_000L);
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.dialog() instanceof ToastDialog, 30000));
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof GuideActivity);
        device.press(KeyEvent.KEYCODE_BACK);
        // Back from the guide finishes it, which leaves no current activity.
        assertNull(device.current());
    }

    @Test
    public void aServerThatIsDownGivesTheErrorAndRetryLoadsAgain() {
        String server = System.getProperty("tv.server");
        // Points the app at a local port where no server answers, so the splash's first load
        // fails.
        System.setProperty("tv.server", "http://127.0.0.1:9");
        device.launch(Device.launcherIntent());
        // The splash's private mBinding is read by reflection right after launch, while the splash
        // is still the current activity.
        SplashViewBinding binding = ReflectionHelpers.getField(device.current(), "mBinding");
        assertTrue(device.waitUntil(() -> binding.refresh_layout.getVisibility() == View.VISIBLE, 30000));
        assertEquals(View.VISIBLE, binding.error_tips.getVisibility());

        // Setting the property back before the key presses lets the reload reach the test server.
        // DOWN moves focus and CENTER selects, which starts the reload.
        System.setProperty("tv.server", server);
        device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
    }
}
