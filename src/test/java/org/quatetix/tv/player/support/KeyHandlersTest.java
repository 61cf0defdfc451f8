/*
 * Launches the app to HomeActivity and walks the arrow keys around the home screen, checking after
 * each press which part holds focus. Starting from menu_live, right selects VOD and two downs
 * reach the region options and then the left menu. Once the stream grid has rows, right enters it,
 * two ups reach the filter and then the login area, and left returns to the VOD menu.
 */
package org.quatetix.tv.player.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.enums.StreamType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class KeyHandlersTest {
    private final Device device = new Device();
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The launch goes through the splash, which needs the server running.
        TestServer.start();
    }

    /** Presses the key and tells whether focus then lies in (or on) the view with this id. */
    private boolean press(int keyCode, int id) {
        device.press(keyCode);
        // isFocusIn also accepts focus on a descendant, so a focused grid row counts as the grid.
        return Views.isFocusIn(home.findViewById(id), device.focused());
    }

    @Test
    public void theHomeScreensChainedHandlersMoveFocusBetweenItsParts() {
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        home = (HomeActivity) device.current();
        assertEquals(R.id.menu_live, device.focused().getId());

        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT, R.id.menu_vod));
        // Moving across the menu also switches the stream type home shows.
        assertEquals(StreamType.VOD, home.getCurrentStreamType());
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN, R.id.region_option_box));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_DOWN, R.id.left_menu_list));
        ViewGroup streams = home.findViewById(R.id.right_stream_list);
        // Waits for the grid to fill, because the right press needs a row to move focus into.
        assertTrue(device.waitUntil(() -> streams.getChildCount() > 0, 10000));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT, R.id.right_stream_list));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP, R.id.filter_option_box));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_UP, R.id.login_layout));
        assertTrue(press(KeyEvent.KEYCODE_DPAD_LEFT, R.id.menu_vod));
    }
}
