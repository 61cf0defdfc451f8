/*
 * Checks the splash's update path. When the gateway offers a newer player APK, the splash
 * downloads it and offers an install instead of going home; once installs are allowed, it opens
 * the package installer on the file. The requests the gateway logs during each test are filtered
 * to downloads, to check which URLs were tried and in what order.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.model.binding.SplashViewBinding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;
import host.Device;

/** The splash's app update: a newer PLAYER_APK version is downloaded, checked and installed. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private Gateway gateway;
    private int from;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
        // The gateway's request log spans the JVM, so only entries after this index belong to this
        // test.
        from = gateway.requests().size();
    }

    @After
    public void tearDown() {
        device.shutdown();
        // The gateway lives for the whole JVM, so the release a test sets is put back to 0 with no
        // URLs for later tests.
        gateway.release(0, null, null);
    }

    /** The splash after it has the newer app: its install button instead of home. */
    private SplashViewBinding splashOffersTheNewerApp() {
        device.launch(Device.launcherIntent());
        SplashViewBinding binding = ReflectionHelpers.getField(device.current(), "mBinding");
        assertTrue(device.waitUntil(() -> binding.install_layout.getVisibility() == View.VISIBLE, 30000));
        // The tip names the downloaded version, V24.10.15-1_1051, through the localized format.
        assertEquals(String.format(I18nProperty.SPLASH_INSTALL_TIP.getValue(), "V24.10.15-1_1051"), binding.progress_tip.getText().toString());
        return binding;
    }

    private List<String> downloads() {
        List<String> requests = gateway.requests();
        // Keeps the download requests and cuts each at its first &, so /download.do id=1&x=2
        // becomes /download.do id=1.
        return requests.subList(from, requests.size()).stream().filter(r -> r.startsWith("/download"))
                .map(r -> r.replaceAll("&.*", "")).collect(Collectors.toList());
    }

    @Test
    public void theSplashDownloadsTheNewerAppAndInstallsItOnceTheUserAllowsInstallsFromTheApp() {
        gateway.release(1, null, null);
        splashOffersTheNewerApp();
        assertEquals(List.of("/download.do id=1"), downloads());

        device.press(KeyEvent.KEYCODE_DPAD_DOWN);
        device.press(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity splash = device.current();
        // Without install permission, the button opens the unknown-sources settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the permission and returning OK makes the splash start the installer.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        String apk = new TVPreferences(app).getNewest_apk_path();
        // The installer gets the APK through the file provider, under apks/ with the stored newest
        // APK's file name.
        assertEquals("content://org.quatetix.tv.player.fileprovider/apks/" + new File(apk).getName(), installer.getData().toString());
    }

    @Test
    public void aDownloadThatIsNoApkAndAMissingBackupArePassedOverForDownloadDo() {
        String base = gateway.baseUrl();
        // The first URL gives no APK and the backup is missing, so the splash falls back to the
        // regular download; the order of the three requests is checked.
        gateway.release(1, base + "/download-v2.do?id=101", base + "/download.do?id=999");
        splashOffersTheNewerApp();
        assertEquals(List.of("/download-v2.do id=101", "/download.do id=999", "/download.do id=1"), downloads());
    }
}
