/*
 * Plays streams on PlayerActivity by driving the app from the launcher's Home screen with D-pad
 * key codes. The helpers reach the player's private binding and the video view's URI by
 * reflection. Most tests go Home, a key path, the detail screen, centre, then skipAds; play()
 * bundles that route for movies and series. Accounts are created by posting forms straight to the
 * gateway and storing the token in TVPreferences. setUp starts a new gateway and logs out, so each
 * test begins with nobody signed in unless it calls signIn.
 */
package org.quatetix.tv.player.activity;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.LockDialog;
import org.quatetix.tv.player.dialog.binding.LockBinding;
import org.quatetix.tv.player.model.binding.PlayerBinding;
import org.quatetix.tv.support.enums.I18nProperty;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;
import host.Device;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/** Playing a stream on PlayerActivity, and the checks before it plays, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PlayerTest {
    private final Device device = new Device();
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
        // A fresh start of the app: nobody is signed in.
        ApiContext.getInstance().logout();
    }

    @Test
    public void aLiveChannelFromHomePlaysWithItsEpgAndTheChannelListSwitchesChannel() {
        home();
        // Two downs reach the first menu's channels; right and centre open the channel whose
        // stream is 1001.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        PlayerBinding player = player();
        skipAds();
        assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 5000));
        assertEquals(gateway.baseUrl() + "/media/live/1001.m3u8", uri(player).toString());
        assertEquals("City News 24", player.main_title.getText().toString());
        device.press(KEYCODE_DPAD_DOWN);
        assertTrue(device.waitUntil(() -> player.info_list.getChildCount() > 0, 5000));
        assertEquals("Morning Brief", text(player.info_list.getChildAt(0), R.id.epg_name));
        // A live channel has no duration, so the time label stays hidden.
        assertFalse(player.play_duration.isShown());

        // BACK hides the EPG list, and LEFT opens the left layout with the menus and their
        // channels.
        keys(KEYCODE_BACK, KEYCODE_DPAD_LEFT);
        assertTrue(player.isShowLeftLayout());
        assertEquals("News", text(player.left_menu_view.getChildAt(0), R.id.name));
        assertEquals(8, player.left_src_view.getAdapter().getItemCount());
        // Two rights move into the channel list, and down picks the next channel, whose stream is
        // 1002.
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> uri(player) != null && uri(player).toString().endsWith("/media/live/1002.m3u8"), 5000));
        assertEquals("World Report", player.main_title.getText().toString());
    }

    @Test
    public void aMovieFromItsDetailPlaysPausesShowsItsTimeAndReportsWatchingOnce() {
        // Index 0 of the gateway's counts for 2002 is the view counter; it is read first so the
        // test can expect exactly one more.
        int views = gateway.counts(2002)[0];
        PlayerBinding player = playMovie(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals(gateway.baseUrl() + "/media/vod/2002.mp4", uri(player).toString());
        assertEquals("Iron Signal", player.main_title.getText().toString());
        // The label reads "position / duration" as HH:MM:SS. The movie lasts 00:01:00, and the
        // first seconds must be counting.
        assertTrue(device.waitUntil(() -> player.play_duration.getText().toString().matches("00:00:0[1-9] / 00:01:00"), 5000));
        assertTrue(device.waitUntil(() -> gateway.counts(2002)[0] == views + 1, 5000));

        // Centre pauses: playback stops, the status button shows, and the pause ad appears.
        // Skipping it must not move the position.
        device.press(KEYCODE_DPAD_CENTER);
        assertFalse(player.play_video_view.isPlaying());
        assertTrue(player.status_btn.isShown());
        int paused = player.play_video_view.getCurrentPosition();
        skipAds();
        assertEquals(paused, player.play_video_view.getCurrentPosition());
        device.press(KEYCODE_DPAD_CENTER);
        assertTrue(player.play_video_view.isPlaying());
        assertFalse(player.status_btn.isShown());
        // Waits a full second after resuming; the view count must still be views + 1, because
        // pausing and resuming does not report again.
        device.waitUntil(() -> false, 1000);
        assertEquals(views + 1, gateway.counts(2002)[0]);
    }

    @Test
    public void leavingThePlayerForAnotherScreenAndComingBackPlaysAgain() {
        PlayerBinding player = playMovie(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        Activity playing = device.current();
        // A second activity on top pauses playback. Finishing it brings back the same
        // PlayerActivity, which plays again after its ads.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        assertFalse(player.play_video_view.isPlaying());
        device.current().finish();
        device.settle();
        assertSame(playing, device.current());
        skipAds();
        assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 5000));
    }

    @Test
    public void theSeekBarSeeksAndTheResumePositionKeptInTheHistoryIsWhereTheNextPlayStarts() {
        PlayerBinding player = playMovie(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        // From the playing video, one right gives the seek bar focus, and holding right with four
        // repeats seeks at least 14 s ahead.
        device.press(KEYCODE_DPAD_RIGHT);
        assertTrue(player.play_seek_bar.isFocused());
        int before = player.play_video_view.getCurrentPosition();
        device.hold(KEYCODE_DPAD_RIGHT, 4);
        assertTrue(device.waitUntil(() -> player.play_video_view.getCurrentPosition() >= before + 14000, 2000));
        // Waits the full seven seconds so the player has stored its position in the history for
        // movie 2003 before it is read.
        device.waitUntil(() -> false, 7000);
        long kept = DaoService.getInstance(device.current()).getPlaylog(2003L).getPosition();
        assertTrue(kept >= before + 14000);

        // Two BACK presses bring up the confirm dialog; right then centre leaves the player for
        // the detail screen.
        device.press(KEYCODE_BACK);
        device.press(KEYCODE_BACK);
        assertTrue(device.dialog() instanceof ConfirmDialog);
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        intro();
        device.press(KEYCODE_DPAD_CENTER);
        PlayerBinding again = player();
        // The new player must start at or after the stored position rather than at zero.
        assertTrue(device.waitUntil(() -> again.play_video_view.getCurrentPosition() >= kept, 5000));
    }

    @Test
    public void subtitlesShowInTimeAndTheOptionsChangeTheirLanguageTheTrackAndTheSpeed() {
        PlayerBinding player = playMovie(KEYCODE_DPAD_RIGHT);
        assertTrue(device.waitUntil(() -> device.screenText().startsWith("The harbor is closed tonight."), 5000));
        // Advances the clock until the playback position reaches 4200 ms, the point the second
        // subtitle line should be showing.
        device.idleFor(4200 - player.play_video_view.getCurrentPosition());
        assertTrue(device.screenText().startsWith("Then we go in by the old pier."));

        // Four downs and two rights reach the language option; up, right and centre choose the
        // next language, 中文.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(player.option_lang.isFocused());
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals("中文", ((TextView) device.focused()).getText().toString());
        // The next cue, checked at 8200 ms, must now be in the chosen language.
        device.idleFor(8200 - player.play_video_view.getCurrentPosition());
        assertTrue(device.screenText().startsWith("保持无线电开着。"));
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals("French", ((TextView) device.focused()).getText().toString());
        // French is chosen as the timed-text track at index 2.
        assertEquals(2, player.play_video_view.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));

        // These keys move to the speed option and pick 1.5X; two seconds of clock then advance the
        // video by 3000 ms, within 100 ms.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals("1.5X", ((TextView) device.focused()).getText().toString());
        int at = player.play_video_view.getCurrentPosition();
        device.idleFor(2000);
        assertEquals(at + 3000, player.play_video_view.getCurrentPosition(), 100);
    }

    @Test
    public void thePlayersAdPlacesShowTheAdsStandInsAdBeforePlayingOnPauseAndAtTheInterval() throws Exception {
        // A copy of the catalogue whose player ads come every minute instead of every ten.
        Path data = Files.createTempDirectory("catalogue");
        // Files.walk lists a directory before its contents, so each folder is copied, empty,
        // before its files go into it.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/gateway/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(Paths.get("stubs/gateway/data").relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path ads = data.resolve("ads.json");
        // Only the exact text "\"interval_freq_minutes\": 10" is replaced; if ads.json spells it
        // otherwise, the copy keeps the ten-minute interval.
        Files.writeString(ads, Files.readString(ads).replace("\"interval_freq_minutes\": 10", "\"interval_freq_minutes\": 1"));
        Gateway minutely = Gateway.start(0, data.toFile());
        // Points the app at the one-minute gateway instead of the one setUp started.
        System.setProperty("tv.server", minutely.baseUrl());
        try {
            home();
            keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
            PlayerBinding player = player();
            String ad = "ca-app-pub-0000000000000000/0000000002";
            assertTrue(device.waitUntil(() -> device.screenText().contains(ad), 5000));
            skipAds();
            assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 5000));

            // Pausing shows the ad again. Skipping it leaves the video paused until centre
            // resumes.
            device.press(KEYCODE_DPAD_CENTER);
            assertTrue(device.waitUntil(() -> device.screenText().contains(ad), 5000));
            skipAds();
            assertFalse(player.play_video_view.isPlaying());
            device.press(KEYCODE_DPAD_CENTER);
            assertTrue(player.play_video_view.isPlaying());

            // For 50 s after resuming no ad placeholder shows, so waitUntil returns false. The
            // interval ad must then arrive within the next 15 s and pause playback until it is
            // skipped.
            assertFalse(device.waitUntil(() -> shown(R.id.ad_placeholder), 50000));
            assertTrue(device.waitUntil(() -> device.screenText().contains(ad), 15000));
            assertFalse(player.play_video_view.isPlaying());
            skipAds();
            assertTrue(player.play_video_view.isPlaying());
        } finally {
            // Shuts the device down before the second gateway stops.
            device.shutdown();
            minutely.stop();
        }
    }

    @Test
    public void aDeveloperChoosesThePlayerAndTheMovieStartsAgainWithIt() throws Exception {
        signIn("staff.example.com", false);
        PlayerBinding player = playMovie(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN);
        // Four downs and three rights reach the player option, one right past the language option.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertTrue(player.option_player.isFocused());
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals("ExoMediaPlayer", ((TextView) device.focused()).getText().toString());
        // Choosing ExoMediaPlayer sets the player setting to 3 and starts the movie again, so its
        // ads show again before play.
        assertEquals(3, player.play_video_view.getSettings().getPlayer());
        assertTrue(device.waitUntil(() -> shown(R.id.ad_placeholder), 5000));
        skipAds();
        assertTrue(player.play_video_view.isPlaying());
        assertEquals(gateway.baseUrl() + "/media/vod/2006.mp4", uri(player).toString());
    }

    @Test
    public void aSafeLockedMovieAsksThePinRefusesAWrongOneAndPlaysAfterTheRightOne() {
        home();
        // These keys pick the locked movie, and centre on it brings up the PIN dialog instead of
        // the detail screen.
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        device.press(KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.dialog() instanceof LockDialog && device.focused() != null, 10000));
        LockBinding lock = ReflectionHelpers.getField(device.dialog(), "mBinding");
        // After the wrong PIN the lock dialog stays, showing the localized incorrect-PIN text.
        pin("1234");
        assertTrue(device.dialog() instanceof LockDialog);
        assertEquals(I18nProperty.DIALOG_LOCK_INCORRECT.getValue(), lock.error_tips.getText().toString());
        keys(KEYCODE_BACK, KEYCODE_BACK, KEYCODE_BACK, KEYCODE_BACK);
        // After four BACK presses the right PIN is typed, which opens the movie's detail screen.
        pin("4321");
        intro();
        device.press(KEYCODE_DPAD_CENTER);
        PlayerBinding player = player();
        skipAds();
        assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 5000));
        assertEquals(gateway.baseUrl() + "/media/vod/2102.mp4", uri(player).toString());
    }

    @Test
    public void anXtreamChannelPlaysFromTheUrlBuiltFromTheMembersLine() throws Exception {
        // A paid member is needed for the Xtream channel. Its URL is the gateway's /live/ path
        // with the member line's name and password and the channel id 6001.
        signIn("example.com", true);
        home();
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        device.press(KEYCODE_DPAD_CENTER);
        PlayerBinding player = player();
        assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 10000));
        assertEquals("Relay Music (X)", player.main_title.getText().toString());
        assertEquals(gateway.baseUrl() + "/live/standin/standin-pass/6001.ts", uri(player).toString());
    }

    @Test
    public void theFavouriteAndThumbUpButtonsKeepTheChannelAndTellTheServer() {
        int likes = gateway.counts(1003)[1];
        home();
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        PlayerBinding player = player();
        skipAds();
        // Two downs and a right reach the favourite button; the thumb button is one further right.
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(player.fav_btn.isFocused());
        device.press(KEYCODE_DPAD_CENTER);
        assertTrue(player.fav_btn.isSelected());
        DaoService dao = DaoService.getInstance(device.current());
        // The favourite is kept locally under the channel's id with its name, and the thumb sets
        // thumb_up to 1 and raises the server's count once.
        assertEquals("Business Now", dao.getFavlog(1003L).getName());
        keys(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(player.thumb_btn.isSelected());
        assertEquals(Integer.valueOf(1), dao.getThmlog(1003L).getThumb_up());
        assertTrue(device.waitUntil(() -> gateway.counts(1003)[1] == likes + 1, 5000));
    }

    @Test
    public void whenAnEpisodeEndsTheNextPlaysAndTheHistoryNamesIt() {
        PlayerBinding player = playSeries(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("Episode 1", player.sub_title_tag_2.getText().toString());
        // A minute of clock lets episode 1 finish, and the next episode starts by itself.
        device.idleFor(60000);
        assertEquals("Episode 2", player.sub_title_tag_2.getText().toString());
        assertEquals(gateway.baseUrl() + "/media/series/300212.mp4", uri(player).toString());
        // The history for series 3002 must name the episode now playing, 300212.
        assertEquals(Long.valueOf(300212), DaoService.getInstance(device.current()).getPlaylog(3002L).getEpisode_id());
    }

    @Test
    public void theEpisodeOptionSwitchesEpisodeAndTheLastEpisodesSubtitlesStayBehind() {
        PlayerBinding player = playSeries(KEYCODE_DPAD_RIGHT);
        assertTrue(device.waitUntil(() -> device.screenText().contains("Welcome back to the harbor."), 5000));
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertTrue(player.option_episode.isFocused());
        // Two ups and two rights choose Episode 3 from the episode option, which switches the
        // stream to 300113.
        keys(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        device.press(KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> uri(player) != null && uri(player).toString().endsWith("/media/series/300113.mp4"), 5000));
        assertEquals("Episode 3", player.sub_title_tag_2.getText().toString());
        skipAds();
        // Five seconds into the new episode, no line of the last episode's subtitles may still be
        // showing.
        device.idleFor(5000);
        assertFalse(device.screenText().contains("The lights come on at dusk."));
        assertEquals(Long.valueOf(300113), DaoService.getInstance(device.current()).getPlaylog(3001L).getEpisode_id());
    }

    /** Plays the first episode of the series that the keys pick from the first menu of the series. */
    private PlayerBinding playSeries(int... keys) {
        // Two rights move past the movies tab to the series tab.
        return play(2, keys);
    }

    /**
     * Signs a new account up and in at the stand-in, as the sign-up and login screens would, and
     * keeps its token where the app keeps it; a member has level 1 for 30 days, paid through a
     * paying billing that only this test hands the stand-in. The stand-in's staff domain gives a
     * developer.
     */
    private void signIn(String domain, boolean member) throws Exception {
        // Eight characters of a random UUID make each address unique, so every call registers an
        // account that has never been used.
        String email = "player-" + UUID.randomUUID().toString().substring(0, 8) + "@" + domain;
        long msgId = post("send_code", "account", email, "type", "1").getLong("msg_id");
        // The code the gateway would have sent by email is read straight from it.
        String code = gateway.sentCode(email);
        post("verify_code", "account", email, "msg_id", "" + msgId, "code", code);
        post("register", "account", email, "msg_id", "" + msgId, "code", code, "pwd", "secret1");
        String token = post("login", "regid", email, "pwd", "secret1").getString("ACCESS_TOKEN");
        if (member) {
            // The approving billing stays set only for the level purchase and is cleared right
            // after, so later purchases are not approved by it.
            gateway.setBilling((account, item, amount) -> true);
            post("lv_extend", "ACCESS_TOKEN", token, "fee_id", "1", "lv", "1");
            gateway.setBilling(null);
        }
        // Storing the token where the app reads it signs the app in without going through its
        // screens.
        new TVPreferences(RuntimeEnvironment.getApplication()).setAccess_token(token);
    }

    /**
     * Takes the fields as alternating names and values, so an odd count throws. Only values are
     * URL-encoded. It fails unless the answer's code is 0, using its msg as the message, and
     * returns its data object.
     */
    private JSONObject post(String service, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("service=" + service);
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(gateway.baseUrl() + "/gateway.do").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(answer.optString("msg"), 0, answer.getInt("code"));
        return answer.getJSONObject("data");
    }

    /** Types digits on the lock dialog's keypad (1-9 in rows of three, then 0 below 8). */
    private void pin(String digits) {
        // The space at index 9 keeps 0 at index 10, row 3 and column 1, under 8 at index 7.
        String keypad = "123456789 0";
        for (char digit : digits.toCharArray()) {
            // Starts from whatever key has focus and moves by rows first, then columns. From '1'
            // (0) to '0' (10) that is three downs to 9, then one right.
            int at = keypad.indexOf(((TextView) device.focused()).getText().charAt(0)), to = keypad.indexOf(digit);
            for (; at / 3 < to / 3; at += 3) device.press(KEYCODE_DPAD_DOWN);
            for (; at / 3 > to / 3; at -= 3) device.press(KEYCODE_DPAD_UP);
            for (; at < to; at++) device.press(KEYCODE_DPAD_RIGHT);
            for (; at > to; at--) device.press(KEYCODE_DPAD_LEFT);
            device.press(KEYCODE_DPAD_CENTER);
        }
    }

    /** Plays the movie that the keys pick from the first menu of the movies, from its detail screen. */
    private PlayerBinding playMovie(int... keys) {
        return play(1, keys);
    }

    /** Plays, from its detail screen, the stream that the keys pick from the first menu of the type tab that tabs rights reach. */
    private PlayerBinding play(int tabs, int... keys) {
        // Two downs from the tabs reach the first menu's items, where the given keys choose one.
        home();
        for (int i = 0; i < tabs; i++) keys(KEYCODE_DPAD_RIGHT);
        keys(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN);
        keys(keys);
        device.press(KEYCODE_DPAD_CENTER);
        intro();
        device.press(KEYCODE_DPAD_CENTER);
        PlayerBinding player = player();
        skipAds();
        assertTrue(device.waitUntil(() -> player.play_video_view.isPlaying(), 5000));
        return player;
    }

    /** The detail screen, once its play button or first episode has the focus. */
    private void intro() {
        // On timeout, device.describe() becomes the failure message. A series' focus sits on an
        // episode, whose parent is the episode bar, rather than on the play button.
        assertTrue(device.describe(), device.waitUntil(() -> device.current() instanceof IntroActivity && device.focused() != null
                && (device.focused().getId() == R.id.play_btn || device.focused().getParent() == device.current().findViewById(R.id.episode_bar)), 10000));
    }

    /** The Home screen as the launcher opens it, with the channels of the first menu. */
    private void home() {
        device.launch(Device.launcherIntent());
        // The first launch loads the whole catalogue, hence the longest wait.
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
    }

    private void keys(int... keys) {
        for (int key : keys) {
            device.press(key);
            // The condition never holds, so each key is followed by a full 300 ms for focus and
            // loading to catch up.
            device.waitUntil(() -> false, 300);
        }
    }

    /** The player's views once PlayerActivity shows. */
    private PlayerBinding player() {
        assertTrue(device.describe() + " " + device.screenText(), device.waitUntil(() -> device.current() instanceof PlayerActivity, 15000));
        // Reads the field under its name "mBinging" as the activity spells it.
        return ReflectionHelpers.getField(device.current(), "mBinging");
    }

    /** Skips the two ads that show: the first at once, the second once its skip button shows. */
    private void skipAds() {
        for (int i = 0; i < 2; i++) {
            // Each skip button may take up to 20 s to show. After the second one is gone, the
            // placeholder must also hide.
            assertTrue(device.waitUntil(() -> shown(R.id.ad_skip_btn), 20000));
            device.current().findViewById(R.id.ad_skip_btn).requestFocus();
            device.press(KEYCODE_DPAD_CENTER);
            assertTrue(device.waitUntil(() -> !shown(R.id.ad_skip_btn), 5000));
        }
        assertTrue(device.waitUntil(() -> !device.current().findViewById(R.id.ad_placeholder).isShown(), 5000));
    }

    private boolean shown(int id) {
        View view = device.current().findViewById(id);
        // An id missing from the current layout counts as not shown, rather than failing.
        return view != null && view.isShown();
    }

    private static Uri uri(PlayerBinding player) {
        // The URI is null until the video view has been given a stream, which is why some callers
        // check it for null first.
        return ReflectionHelpers.getField(player.play_video_view, "mUri");
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
