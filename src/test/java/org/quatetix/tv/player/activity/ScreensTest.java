/*
 * Checks that each listed screen starts and that BoundViews reports no missing views for it. The
 * test first walks from the launcher intent to HomeActivity, checking the first screen and then
 * home. It then launches a set of intents one at a time, finishing and settling each screen before
 * the next. The intro and player intents carry streams fetched from the started TestServer through
 * ApiGateway. Every name reported is gathered into one list, so a single run shows all gaps at
 * once.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.BoundViews;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.api.ApiGateway;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.api.enums.Service;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Models;
import org.quatetix.tv.support.type.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ScreensTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private Stream stream(long id) {
        // The callback may arrive on another thread, so the lambda stores the result in an
        // AtomicReference. The test then polls for up to 20 seconds. A timeout fails the assertion
        // before getData runs on a null result.
        AtomicReference<Result<Stream>> answer = new AtomicReference<>();
        ApiGateway.getInstance().request(Service.GET_STREAM, ApiParams.create_get_stream_params(id), (Result<Stream> r) -> answer.set(r));
        assertTrue(device.waitUntil(() -> answer.get() != null, 20000));
        return answer.get().getData();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void everyScreenStartsFromItsIntentWithEveryBoundViewFound() {
        List<String> missing = new ArrayList<>();
        device.launch(Device.launcherIntent());
        missing.addAll(BoundViews.missing(device.current()));
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        missing.addAll(BoundViews.missing(device.current()));
        List<Intent> intents = new ArrayList<>();
        for (Class<? extends Activity> screen : List.of(GuideActivity.class, LoginActivity.class, RegisterActivity.class,
                ForgotActivity.class, PasswordActivity.class, SearchActivity.class, RecyclerActivity.class,
                TestActivity.class, AdtestActivity.class)) {
            intents.add(intent(screen));
        }
        // The intro screen is launched twice, with streams 2001 and 3001, so both of their layouts
        // are checked.
        intents.add(intent(IntroActivity.class).putExtra("stream", stream(2001)));
        intents.add(intent(IntroActivity.class).putExtra("stream", stream(3001)));
        intents.add(intent(PlayerActivity.class).putExtra("source", Models.createSource(stream(1001), null, null)));
        for (Intent intent : intents) {
            Activity screen = device.launch(intent);
            // Fails if the intent opened some other activity in place of the one named.
            assertEquals(intent.getComponent().getClassName(), screen.getClass().getName());
            missing.addAll(BoundViews.missing(screen));
            // Finishing and settling first keeps the previous screen out of the next launch.
            screen.finish();
            device.settle();
        }
        // Comparing with "[]" makes a failure print every missing name.
        assertEquals("[]", missing.toString());
    }
}
