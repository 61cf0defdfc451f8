/*
 * Opens developer activities directly by class name and drives them with D-pad keys, then checks
 * the screen text and which view holds focus. start builds an explicit intent from the app's
 * package name, ".activity." and the given name, so the name must match a class in that package.
 * focusedText expects the focused view to be a TextView. The ad test needs the ad config from
 * TestServer to be loaded before any ad can show, and it compares ad view positions in window
 * coordinates.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.api.ApiContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Device;

/** The developer screens, each started by name as the README's start command (start.sh NAME) does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class TestScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private void start(String name) {
        // For example, start("RecyclerActivity") targets <package>.activity.RecyclerActivity.
        device.launch(new Intent().setClassName(app, app.getPackageName() + ".activity." + name));
    }

    private String focusedText() {
        // Throws ClassCastException if the focused view is not a TextView, and
        // NullPointerException if focused() returns null.
        return ((TextView) device.focused()).getText().toString();
    }

    @Test
    public void theRecyclerScreenShowsTheStreamsOfTheMenuTheKeysMoveTo() {
        start("RecyclerActivity");
        // startsWith fixes the first three menu entries and their order, and the '|' marks make
        // each entry match whole.
        assertTrue(device.screenText().startsWith("菜单1|菜单2|菜单3|"));
        // Fifteen presses from 菜单1 land on 菜单16, so focus moves one menu per press.
        for (int i = 0; i < 15; i++) {
            device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals("菜单16", focusedText());
        // The focused menu's streams appear as name@index entries, here the first two of 菜单16.
        assertTrue(device.screenText().contains("|菜单16@0|菜单16@1|"));
        // Moving back up must swap the shown streams for those of 菜单15.
        device.press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("菜单15", focusedText());
        assertTrue(device.screenText().contains("|菜单15@0|"));
    }

    @Test
    public void theTestScreenShowsAMenusStreamsAfterAKey() {
        start("TestActivity");
        assertTrue(device.screenText().startsWith("菜单1|菜单2|菜单3|"));
        device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // The streams are checked after a fixed three-second idle rather than a polled condition.
        device.idleFor(3000);
        assertTrue(device.screenText().contains("|菜单2@0|菜单2@1|"));
    }

    @Test
    public void theAdScreenShowsANativeAdInTheBarAndAVideoAdOverTheScreen() {
        start("AdtestActivity");
        // Four presses to the right move focus from the first button to the one labelled Native.
        for (int i = 0; i < 4; i++) {
            device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("Native", focusedText());
        // The first press asks the server for the ad places; the ads stand-in answers the next.
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // An Admob entry for INTRO shows that the config request has finished.
        assertTrue(device.waitUntil(() -> ApiContext.getInstance().getAdmob(AdPlace.INTRO) != null, 10000));
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The bar must turn visible and show the first ad unit's text within five seconds.
        View bar = device.current().findViewById(R.id.ad_bottom_bar);
        assertTrue(device.waitUntil(() -> bar.getVisibility() == View.VISIBLE
                && device.screenText().contains("|Ad unit ca-app-pub-0000000000000000/0000000001|"), 5000));

        device.press(KeyEvent.KEYCODE_DPAD_UP);
        device.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Native video", focusedText());
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        View full = device.current().findViewById(R.id.ad_full_layout);
        assertTrue(device.waitUntil(() -> full.getVisibility() == View.VISIBLE
                && device.screenText().contains("|Ad unit ca-app-pub-0000000000000000/0000000002|"), 5000));
        // Showing the full-screen video ad hides the native bar.
        assertEquals(View.GONE, bar.getVisibility());

        // The ad has no icon: its body still sits under the headline and advertiser line.
        assertTrue(top(full.findViewById(R.id.ad_body)) >= bottom(full.findViewById(R.id.ad_advertiser)));
        // Ad 2/2 shows no skip button before its skip time; the countdown stays where it was.
        View countdown = full.findViewById(R.id.ad_countdown);
        int[] shown = location(countdown);
        // Focus starts on the skip button of the first ad. Pressing it moves on to ad 2 of 2.
        assertEquals(R.id.ad_skip_btn, device.focused().getId());
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.screenText().contains("|· 2/2 ·|"), 5000));
        assertEquals(View.GONE, full.findViewById(R.id.ad_skip_btn).getVisibility());
        assertArrayEquals(shown, location(countdown));
    }

    /**
     * Fills a two-element array with the view's x and y in its window. Index 1 is the top.
     */
    private static int[] location(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    private static int top(View view) {
        return location(view)[1];
    }

    private static int bottom(View view) {
        // The bottom is the top plus the measured height, e.g. top 100 and height 40 give 140.
        return top(view) + view.getHeight();
    }
}
