/*
 * Checks that the intro screen's native ad uses the ad unit from the server's ad config. The test
 * first launches the app up to HomeActivity so the config is loaded. It then fetches stream 2001
 * through ApiGateway and starts IntroActivity with that stream. Finally it waits for a
 * NativeAdView to be added to the placeholder and compares its headline with the unit id.
 */
package org.quatetix.tv.player.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.HomeActivity;
import org.quatetix.tv.player.activity.IntroActivity;
import org.quatetix.tv.player.ads.support.AdPlace;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.type.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.gms.ads.nativead.NativeAdView;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class GoogleAdsManagerTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void theIntroScreenShowsANativeAdInItsPlaceFromTheServersAdConfig() {
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        // The INTRO entry must exist by now, otherwise this line throws before any assertion.
        String unit = ApiContext.getInstance().getAdmob(AdPlace.INTRO).getAd_unit_id();
        assertEquals("ca-app-pub-0000000000000000/0000000001", unit);

        AtomicReference<Result<Stream>> stream = new AtomicReference<>();
        // The callback runs asynchronously, so the result is kept in an AtomicReference that
        // waitUntil polls.
        ApiGateway.getInstance().request(Service.GET_STREAM, ApiParams.create_get_stream_params(2001L), (Result<Stream> r) -> stream.set(r));
        assertTrue(device.waitUntil(() -> stream.get() != null, 20000));
        // The fetched stream's data is passed as the "stream" extra of an explicit IntroActivity
        // intent.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("stream", stream.get().getData()));
        ViewGroup place = device.current().findViewById(R.id.ad_placeholder);
        assertTrue(device.waitUntil(() -> place.getChildCount() > 0, 10000));
        NativeAdView ad = (NativeAdView) place.getChildAt(0);
        // The headline text equals the configured unit id, which ties the shown ad to that unit.
        assertEquals(unit, ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
    }
}
