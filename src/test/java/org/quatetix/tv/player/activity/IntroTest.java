/*
 * Opens search results on the detail screen and drives it with remote-control keys under
 * Robolectric. Tests reach a result through SearchSteps.openResult, read the screen's views
 * through the activity's private binding, and move focus with SearchSteps.press. They then check
 * what the screen hands to PlayerActivity in its intent, what it keeps in the local database, and
 * what the gateway counts. setUp starts a new gateway and clears the play history and movie 2204's
 * favourite and thumb records, so every test starts from an unplayed, unmarked catalogue.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quatetix.tv.player.activity.SearchSteps.BACK;
import static org.quatetix.tv.player.activity.SearchSteps.DOWN;
import static org.quatetix.tv.player.activity.SearchSteps.ENTER;
import static org.quatetix.tv.player.activity.SearchSteps.RIGHT;
import static org.quatetix.tv.player.activity.SearchSteps.UP;
import static org.quatetix.tv.player.activity.SearchSteps.press;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.binding.IntroBinding;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.widget.model.PlaySource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;
import host.Device;

/** The detail screen of a movie or series, reached from a search result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroTest {
    /**
     * Opening words of the movie's plot, checked on both the shortened text on the screen and the
     * full text in the more dialog.
     */
    private static final String PLOT_START = "Fishing towns along a warm coast";
    private final Device device = new Device();
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
        // The app's database service is a static singleton that outlives a test in this JVM.
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        // Without these deletes, a favourite or thumb set by an earlier test would make movie
        // 2204's buttons start selected, and a stored play could move a series away from its first
        // episode.
        dao.deleteAllPlaylog();
        dao.deleteFavlog(2204L);
        dao.deleteThmlog(2204L);
    }

    /**
     * Reads the current activity's private binding by reflection, so it only makes sense while the
     * detail screen is the current activity.
     */
    private IntroBinding binding() {
        return ReflectionHelpers.getField(device.current(), "mBinding");
    }

    /**
     * Joins the children's texts with commas and appends "*" to a selected child, so a bar whose
     * second of two seasons is selected gives "Season 1,Season 2*". A child that is not a TextView
     * fails the cast.
     */
    private static String texts(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            s.append(s.length() == 0 ? "" : ",").append(((TextView) child).getText()).append(child.isSelected() ? "*" : "");
        }
        return s.toString();
    }

    /**
     * Gives "" when focus is on something other than a TextView, so waitUntil predicates can
     * compare text without a null check.
     */
    private String focusedText() {
        return device.focused() instanceof TextView ? ((TextView) device.focused()).getText().toString() : "";
    }

    /**
     * Waits up to 10 s for the player, then reads the PlaySource that the detail screen put in the
     * intent extra "source".
     */
    private PlaySource playerSource() {
        assertTrue(device.waitUntil(() -> device.current() instanceof PlayerActivity, 10000));
        return (PlaySource) device.current().getIntent().getSerializableExtra("source");
    }

    @Test
    public void aMovieShowsItsDetailTheWholePlotInTheMoreDialogAndPlays() {
        SearchSteps.openResult(device, 1, "nino", "El Niño Years");
        IntroBinding b = binding();
        assertEquals("Documentary | 2021", b.video_tags.getText().toString());
        assertEquals("Iris Chen, Marco Bellini", b.cast_name.getText().toString());
        // The cover image and the more tag appear only after asynchronous loading, so they are
        // waited for rather than checked at once.
        assertTrue(device.waitUntil(() -> b.video_cover_img.getDrawable() != null, 5000));
        assertTrue(device.waitUntil(() -> b.more_tag.getVisibility() == View.VISIBLE, 5000));
        assertTrue(b.plot_content.getText().toString().startsWith(PLOT_START));
        // A trailing "..." shows the plot was shortened on the screen; the dialog below must show
        // it through to its last words.
        assertTrue(b.plot_content.getText().toString().endsWith("..."));

        assertEquals("play_btn", Device.idName(device.focused()));
        press(device, UP, "more_tag");
        device.press(ENTER);
        TextView content = device.dialog().findViewById(R.id.content);
        assertTrue(content.getText().toString().startsWith(PLOT_START));
        assertTrue(content.getText().toString().endsWith("changing its mind about them."));
        device.press(BACK);
        assertNull(device.dialog());

        // Down from the more tag returns focus to the play button.
        press(device, DOWN, "play_btn");
        device.press(ENTER);
        PlaySource source = playerSource();
        assertEquals(2204L, (long) source.getId());
        assertEquals(gateway.baseUrl() + "/media/vod/2204.mp4", source.getPlay_url());
    }

    @Test
    public void favouriteAndThumbUpAreKeptOnTheDeviceAndOnlyTheFirstThumbReachesTheServer() {
        SearchSteps.openResult(device, 1, "nino", "El Niño Years");
        IntroBinding b = binding();
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        press(device, RIGHT, "my_fav_btn");
        device.press(ENTER);
        assertTrue(b.my_fav_btn.isSelected() && dao.existsFavlog(2204L));
        device.press(ENTER);
        assertFalse(b.my_fav_btn.isSelected() || dao.existsFavlog(2204L));
        // A third press selects the favourite again, so the reopened screen at the end of the test
        // must show it restored.
        device.press(ENTER);

        // Index 1 of the gateway's counts for 2204 is the counter the thumb raises.
        int likes = gateway.counts(2204)[1];
        press(device, RIGHT, "thumb_up_btn");
        device.press(ENTER);
        assertTrue(b.thumb_up_btn.isSelected());
        assertTrue(device.waitUntil(() -> gateway.counts(2204)[1] == likes + 1, 5000));
        device.press(ENTER);
        assertFalse(b.thumb_up_btn.isSelected());
        assertEquals(0, (int) dao.getThmlog(2204L).getThumb_up());
        // Off and on again is stored locally (0 then 1), but the wait below runs its full half
        // second and the server count must still be likes + 1.
        device.press(ENTER);
        assertEquals(1, (int) dao.getThmlog(2204L).getThumb_up());
        device.waitUntil(() -> false, 500);
        assertEquals(likes + 1, gateway.counts(2204)[1]);

        // BACK returns to the results and ENTER reopens the same movie, whose buttons must come
        // back selected from the local records.
        device.press(BACK);
        device.press(ENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof IntroActivity
                && binding().my_fav_btn.isSelected() && binding().thumb_up_btn.isSelected(), 10000));
    }

    @Test
    public void aSeriesHasSeasonEpisodeAndPageBarsAndPlaysTheChosenEpisode() {
        SearchSteps.openResult(device, 2, "tide", "Tidepool Tales");
        IntroBinding b = binding();
        assertEquals("Season 1*,Season 2", texts(b.season_bar));
        assertEquals(20, b.episode_bar.getAdapter().getItemCount());
        assertTrue(device.waitUntil(() -> "Episode 1".equals(focusedText()), 5000));
        // Season 1's 20 episodes split into pages of nine: 1-9, 10-18 and 19-20.
        assertEquals("1-9,10-18,19-20", texts(b.page_bar));

        // Down from the episode row reaches the page bar, and right picks the second page, so the
        // row's first child becomes Episode 10.
        press(device, DOWN, "name");
        press(device, RIGHT, "name");
        assertTrue(device.waitUntil(() -> "Episode 10".contentEquals(((TextView) b.episode_bar.getChildAt(0)).getText()), 5000));

        // Two ups climb from the page bar through the episode row to the season bar.
        press(device, UP, "name");
        press(device, UP, "name");
        assertEquals("Season 1", focusedText());
        press(device, RIGHT, "name");
        assertEquals("Season 1,Season 2*", texts(b.season_bar));
        // Season 2 has only three episodes, which fit on one page, so no page bar is shown.
        assertEquals(3, b.episode_bar.getAdapter().getItemCount());
        assertEquals(View.GONE, b.page_bar.getVisibility());

        press(device, DOWN, "name");
        press(device, RIGHT, "name");
        assertEquals("Episode 2", focusedText());
        device.press(ENTER);
        PlaySource source = playerSource();
        assertEquals(2, (int) source.getSeason_num());
        assertEquals(2, (int) source.getEpisode_num());
        // The file is named by the episode id; the next test's episode 3 of season 2 has id
        // 3204203.
        assertEquals(gateway.baseUrl() + "/media/series/3204202.mp4", source.getPlay_url());
    }

    @Test
    public void aSeriesResumesAtTheSeasonAndEpisodeLastPlayed() {
        // A stored play of series 3204 at season 2, episode 3, which the detail screen should
        // resume at.
        Playlog played = new Playlog();
        played.setId(3204L);
        played.setType(3);
        played.setSeason_num(2);
        played.setEpisode_num(3);
        played.setEpisode_id(3204203L);
        DaoService.getInstance(RuntimeEnvironment.getApplication()).addPlaylog(played);

        SearchSteps.openResult(device, 2, "tide", "Tidepool Tales");
        IntroBinding b = binding();
        assertEquals("Season 1,Season 2*", texts(b.season_bar));
        assertTrue(device.waitUntil(() -> "Episode 3".equals(focusedText()), 5000));
        assertEquals("Episode 1,Episode 2,Episode 3*", texts(b.episode_bar));
        device.press(ENTER);
        assertEquals(3204203L, (long) playerSource().getEpisode_id());
    }

    @Test
    public void theRecommendationsRowOpensAnotherMovieAndTheAdPlaceShowsTheAd() {
        SearchSteps.openResult(device, 1, "nino", "El Niño Years");
        IntroBinding b = binding();
        // The ad counts as shown once the placeholder is visible and holds something that
        // SearchSteps.find finds by that ad unit text.
        assertTrue(device.waitUntil(() -> b.ad_placeholder.getVisibility() == View.VISIBLE
                && SearchSteps.find(b.ad_placeholder, "ca-app-pub-0000000000000000/0000000001") != null, 5000));
        assertEquals(66, b.rec_list.getAdapter().getItemCount());

        // One press down from the play button moves focus into the recommendations row, and ENTER
        // opens its focused movie.
        device.press(DOWN);
        assertTrue(Views.isFocusIn(b.rec_list, device.focused()));
        device.press(ENTER);
        assertTrue(device.waitUntil(() -> "Iron Harbor".contentEquals(b.video_title.getText()), 10000));
        assertEquals("Action | Adventure | 1998", b.video_tags.getText().toString());
    }
}
