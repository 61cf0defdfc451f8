/*
 * Sends BOOT_COMPLETED as a broadcast and checks that the app then shows SplashActivity, which
 * goes on to HomeActivity within 30 s.
 */
package org.quatetix.tv.player.receiver;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.SplashActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class BootStartTest {

    @Test
    public void bootCompletedStartsTheSplashWhichGoesOnHome() throws Exception {
        // The splash needs the server running to reach home.
        TestServer.start();
        Device device = new Device();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // settle lets the broadcast be delivered and the activity start before the first check.
        device.settle();
        assertTrue(device.current() instanceof SplashActivity);
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
    }
}
