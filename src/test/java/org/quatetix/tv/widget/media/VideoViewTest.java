/*
 * Drives a VideoView through one playback of a URL on Robolectric's main looper, whose clock moves
 * only when the test idles it, so each position check is exact; the listeners append to one list
 * that records event order.
 */
package org.quatetix.tv.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    /**
     * Runs the main-looper tasks due within ms and moves the clock that far; playback advances
     * only through these calls.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsAUrlWithSeekAndPauseToCompletion() {
        VideoView video = new VideoView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        video.setOnPreparedListener(mp -> events.add("prepared"));
        video.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> events.add(w + "x" + h));
        video.setOnCompletionListener(mp -> events.add("completed"));
        video.setVideoURI(Uri.parse("http://127.0.0.1/media/vod/2001.mp4?dur=10000"));
        video.start();
        // No looper time has passed yet, so nothing is prepared and the length is still -1.
        assertEquals(-1, video.getDuration());

        idleFor(2000);
        assertEquals("[prepared, 1280x720]", events.toString());
        assertEquals(10000, video.getDuration());
        assertTrue(video.isPlaying());
        assertEquals(2000, video.getCurrentPosition());

        video.pause();
        idleFor(3000);
        assertFalse(video.isPlaying());
        // While paused, 3000 ms of idling leave the position at 2000.
        assertEquals(2000, video.getCurrentPosition());

        video.seekTo(8000);
        assertEquals(8000, video.getCurrentPosition());
        video.start();
        idleFor(1000);
        assertEquals(9000, video.getCurrentPosition());
        // 9000 + 1500 would pass the 10000 ms length, so playback stops at 10000 and reports
        // completion once.
        idleFor(1500);
        assertEquals("[prepared, 1280x720, completed]", events.toString());
        assertEquals(10000, video.getCurrentPosition());
        assertFalse(video.isPlaying());
    }
}
