/*
 * Drives the home screen with remote keys under Robolectric against the gateway from TestServer:
 * tabs, menus and paging, opening streams, the filter, locked and paid regions with their data
 * download, local favourites and history, language, settings and the header. Each test starts from
 * the launcher through home(), which keeps the screen's binding in a field for the key walks and
 * checks. press sends keys and then pauses 300 ms, keypad walks the dialog keypads with arrows,
 * and call talks to the gateway over HTTP with the token signIn keeps. tearDown resets the gateway
 * pace, the billing and the locale, which outlive a single test.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.database.DaoService;
import org.quatetix.tv.database.entity.Favlog;
import org.quatetix.tv.database.entity.Playlog;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.dialog.ConfirmDialog;
import org.quatetix.tv.player.dialog.DownloadDialog;
import org.quatetix.tv.player.dialog.LangDialog;
import org.quatetix.tv.player.dialog.LockDialog;
import org.quatetix.tv.player.dialog.PrivacyDialog;
import org.quatetix.tv.player.dialog.RegionLockDialog;
import org.quatetix.tv.player.dialog.RegionPayDialog;
import org.quatetix.tv.player.dialog.binding.DownloadBinding;
import org.quatetix.tv.player.dialog.binding.LangBinding;
import org.quatetix.tv.player.dialog.binding.LockBinding;
import org.quatetix.tv.player.dialog.binding.RegionLockBinding;
import org.quatetix.tv.player.dialog.binding.RegionPayBinding;
import org.quatetix.tv.player.model.binding.HomeViewBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.widget.model.PlaySource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import gateway.Gateway;
import host.Device;

/** The jobs of the home screen, done with the remote's keys, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class HomeTest {
    private final Device device = new Device();
    private final TVPreferences prefs = new TVPreferences(RuntimeEnvironment.getApplication());
    private Gateway gateway;
    private HomeViewBinding home;

    @Before
    public void setUp() throws Exception {
        gateway = TestServer.start();
    }

    @After
    public void tearDown() {
        // The gateway and ApiContext outlive the test, so the data pace, billing and locale go
        // back to their defaults here.
        gateway.setDataFilePace(0, 0);
        gateway.setBilling(null);
        ApiContext.onLocaleChanged(Locale.US);
    }

    @Test
    public void startsOnTheFirstTabAndBrowsesTypesMenusAndPages() {
        home();
        // The live tab has focus first, and its menus load with the screen.
        assertEquals(R.id.menu_live, device.focused().getId());
        assertEquals(Arrays.asList("News", "Sports", "Music"), texts(home.left_menu_list, R.id.name));

        // RIGHT on the tab bar moves to the next tab; its menus replace the live ones once loaded.
        press(KEYCODE_DPAD_RIGHT);
        assertTrue(device.waitUntil(() -> texts(home.left_menu_list, R.id.name).contains("Action"), 10000));
        assertEquals(Arrays.asList("Action", "Comedy", "Documentary"), texts(home.left_menu_list, R.id.name));
        assertEquals("1/12", text(home.page_count));
        // Walks from the tab into the grid and across to the paging controls, ending on page_down.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP);
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.page_down, device.focused().getId());
        press(KEYCODE_DPAD_CENTER);
        assertEquals("2/12", text(home.page_count));
        assertEquals("Iron Circuit", texts(home.right_stream_list, R.id.name).get(0));
        // LEFT from page_down reaches page_up, which goes back to page one.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertEquals("1/12", text(home.page_count));

        // Focuses the first menu directly; DOWN then moves to the second menu, whose streams fill
        // two pages.
        focus(home.left_menu_list.getChildAt(0));
        press(KEYCODE_DPAD_DOWN);
        assertTrue(device.waitUntil(() -> texts(home.right_stream_list, R.id.name).contains("The Golden Ledger"), 10000));
        assertEquals("1/2", text(home.page_count));
    }

    @Test
    public void opensMoviesAndSeriesInTheirIntroAndLiveChannelsInThePlayer() {
        home();
        // The same walk is done on the next two tabs; each one's first stream opens its intro with
        // the stream as an extra.
        for (String first : new String[]{"Iron Harbor", "Harbor Lights"}) {
            press(KEYCODE_DPAD_RIGHT);
            assertTrue(device.waitUntil(() -> texts(home.right_stream_list, R.id.name).contains(first), 10000));
            press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
            assertTrue(device.waitUntil(() -> device.current() instanceof IntroActivity, 10000));
            assertEquals(first, ((Stream) device.current().getIntent().getSerializableExtra("stream")).getName());
            press(KEYCODE_BACK);
            assertTrue(device.current() instanceof HomeActivity);
            // Puts focus back on the second tab, so the next RIGHT reaches the third and, after
            // the loop, LEFT reaches the first.
            focus(home.menu_option_bar.getChildAt(1));
        }
        press(KEYCODE_DPAD_LEFT);
        assertTrue(device.waitUntil(() -> texts(home.right_stream_list, R.id.name).contains("City News 24"), 10000));
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof PlayerActivity, 10000));
        // A live channel skips the intro and starts the player with a PlaySource.
        assertEquals("City News 24", ((PlaySource) device.current().getIntent().getSerializableExtra("source")).getName());
    }

    @Test
    public void theFilterNarrowsTheGridByGenreAndResetClearsIt() {
        home();
        press(KEYCODE_DPAD_RIGHT);
        assertTrue(device.waitUntil(() -> "1/12".equals(text(home.page_count)), 10000));
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP);
        // The UP from the grid lands on the filter box rather than on the tabs.
        assertEquals(R.id.filter_option_box, device.focused().getId());
        press(KEYCODE_DPAD_CENTER);
        // The filter layer opens with its options loaded and focus inside its grid.
        assertTrue(device.waitUntil(() -> home.filter_option_grid.getChildCount() > 0 && device.focused() != null
                && home.filter_option_grid.indexOfChild(device.focused()) >= 0, 10000));
        // Steps down until the focused option sits in the Genres row and Thriller is among the
        // shown options, since the grid may show only some rows at once.
        while (!texts(home.filter_option_grid).contains("Thriller") || !"Genres".equals(rowLabelOfFocus())) {
            press(KEYCODE_DPAD_DOWN);
        }
        // Then moves along the row until Thriller itself has focus.
        while (!"Thriller".equals(text(device.focused()))) {
            press(KEYCODE_DPAD_RIGHT);
        }
        press(KEYCODE_DPAD_CENTER);
        // Choosing Thriller narrows the grid to three pages, and the tip names the genre.
        assertTrue(device.waitUntil(() -> "1/3".equals(text(home.page_count)), 10000));
        assertEquals("Thriller", text(home.video_tags_option_tips));
        assertEquals(Arrays.asList("Iron Frontier", "Iron Meridian", "Silent Protocol"),
                texts(home.right_stream_list, R.id.name).subList(0, 3));

        // UP leads out of the option rows to the reset button.
        while (device.focused().getId() != R.id.filter_reset_btn) {
            press(KEYCODE_DPAD_UP);
        }
        press(KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> "1/12".equals(text(home.page_count)), 10000));
        // Reset restores the twelve pages and the default tip.
        assertEquals("Click to filter", text(home.video_tags_option_tips));
        press(KEYCODE_BACK);
        assertEquals(View.GONE, home.filter_option_layer.getVisibility());
    }

    @Test
    public void aLockedRegionOpensWithItsPasswordAndItsDataDownloadsWithProgressAndBecomesCurrent() {
        home();
        // Slows the gateway's data-file delivery so the download dialog shows partial progress
        // before it ends.
        gateway.setDataFilePace(128, 400);
        // DOWN then CENTER from the live tab opens the region popup.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, home.region_popup_layer.getVisibility());
        assertEquals(Arrays.asList("Global", "Late Night", "Sports Premium"), texts(home.region_popup_list, R.id.region_item_title));
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(device.dialog() instanceof RegionLockDialog);
        // The correct region password opens the download dialog straight away.
        keypad("246810");

        assertTrue(device.dialog() instanceof DownloadDialog);
        DownloadBinding download = ReflectionHelpers.getField(device.dialog(), "mBinding");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.font_close), text(download.download_close_btn));
        List<Integer> shown = new ArrayList<>();
        // Records each percentage the dialog shows from here on; earlier ones are missed, which is
        // fine because only one partial value is needed.
        download.progress_value.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(Integer.parseInt(s.toString().replace("%", "")));
            }
        });
        assertTrue(device.waitUntil(() -> "Late Night".equals(text(home.region_option_tips)), 30000));
        // A value strictly between 0 and 100 proves progress was shown, not just the end.
        assertTrue(shown.toString(), shown.stream().anyMatch(p -> p > 0 && p < 100));
        assertEquals(100, (int) shown.get(shown.size() - 1));
        // Shown values never go back: each is at least the one before.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.toString(), shown.get(i) >= shown.get(i - 1));
        }
        // The finished download makes region 102 the current live data region, whose menus and
        // streams then load.
        assertEquals(102, (int) prefs.getStreamDataRegionId(StreamType.LIVE));
        assertTrue(device.waitUntil(() -> texts(home.left_menu_list, R.id.name).equals(Arrays.asList("Sports", "Music")), 10000));
        assertTrue(device.waitUntil(() -> texts(home.right_stream_list, R.id.name).contains("Stadium One"), 10000));
    }

    @Test
    public void aWrongRegionPasswordIsRefusedAndACancelledDownloadKeepsTheRegion() {
        home();
        // Slow enough that the download is still running when BACK is pressed.
        gateway.setDataFilePace(64, 500);
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        RegionLockBinding lock = ReflectionHelpers.getField(device.dialog(), "mBinding");
        // A wrong password keeps the lock dialog open with its refusal text.
        keypad("135790");
        assertTrue(device.dialog() instanceof RegionLockDialog);
        assertEquals("The entered password verification is incorrect", text(lock.error_tips));
        // One BACK per wrong digit, then the right password is entered in the same dialog.
        for (int i = 0; i < 6; i++) {
            press(KEYCODE_BACK);
        }
        keypad("246810");

        assertTrue(device.dialog() instanceof DownloadDialog);
        // BACK during the download asks for confirmation; LEFT then CENTER cancels it.
        press(KEYCODE_BACK);
        assertTrue(device.dialog() instanceof ConfirmDialog);
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.dialog() == null, 10000));
        // The cancelled download leaves region 101, Global, and its menus in place.
        assertEquals("Global", text(home.region_option_tips));
        assertEquals(101, (int) prefs.getStreamDataRegionId(StreamType.LIVE));
        assertEquals(Arrays.asList("News", "Sports", "Music"), texts(home.left_menu_list, R.id.name));
    }

    @Test
    public void aPaidRegionAsksForPaymentWhichBillingDeclines() throws Exception {
        // Paying needs a signed-in account.
        signIn("payer@example.com");
        // While billing accepts every charge, a code is redeemed through use_tvcode; billing is
        // turned off again before home opens.
        gateway.setBilling((account, item, amount) -> true);
        call("use_tvcode", "code", "100000000010");
        gateway.setBilling(null);
        home();
        // Two RIGHTs in the popup reach the third region, which asks for payment.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(device.dialog() instanceof RegionPayDialog);
        RegionPayBinding pay = ReflectionHelpers.getField(device.dialog(), "mBinding");
        assertEquals("5.00TC", text(pay.info_fee));
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        // With billing off, the payment is refused and the dialog stays open.
        assertTrue(device.waitUntil(() -> "Payment is not available".equals(text(pay.error_tips)), 10000));
        assertTrue(device.dialog() instanceof RegionPayDialog);
        // No subscription log was stored for region 103.
        assertNull(DaoService.getInstance(RuntimeEnvironment.getApplication()).getSublog(103));
        press(KEYCODE_BACK);
        assertNull(device.dialog());
        // BACK closes the dialog, and the current region stays Global.
        assertEquals("Global", text(home.region_option_tips));
    }

    @Test
    public void favouritesAndHistoryListTheLocalLogsToOpenDeleteAndClear() {
        DaoService dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Favourites and play logs go straight into the DAO, with mtimes a second apart so the
        // expected order is known.
        dao.addFavlog(log(new Favlog(), 2001L, "Iron Harbor", 2, now - 3000));
        dao.addFavlog(log(new Favlog(), 2002L, "Iron Signal", 2, now - 2000));
        dao.addFavlog(log(new Favlog(), 1001L, "City News 24", 1, now - 1000));
        dao.addPlaylog(log(new Playlog(), 2003L, "Iron Frontier", 2, now - 2000));
        dao.addPlaylog(log(new Playlog(), 1002L, "World Report", 1, now - 1000));
        home();
        // Five RIGHTs from the live tab reach the favourites icon in the top bar.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.icon_collect, device.focused().getId());
        press(KEYCODE_DPAD_CENTER);
        // The first list holds the type 2 favourites, newest first: Iron Signal (now - 2000)
        // before Iron Harbor (now - 3000). RIGHT then switches to the type 1 ones.
        assertEquals(Arrays.asList("Iron Signal", "Iron Harbor"), texts(home.side_list_view, R.id.name));
        press(KEYCODE_DPAD_RIGHT);
        assertEquals(Arrays.asList("City News 24"), texts(home.side_list_view, R.id.name));
        // Back on the first list, DOWN and RIGHT reach the delete control of the top entry, Iron
        // Signal.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertEquals(R.id.collect_delete_item, device.focused().getId());
        press(KEYCODE_DPAD_CENTER);
        // Deleting removes the entry from the list and from the database.
        assertEquals(Arrays.asList("Iron Harbor"), texts(home.side_list_view, R.id.name));
        assertFalse(dao.existsFavlog(2002L));
        // Focus stays on the list, so CENTER opens the remaining favourite's intro.
        press(KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof IntroActivity, 10000));
        assertEquals("Iron Harbor", ((Stream) device.current().getIntent().getSerializableExtra("stream")).getName());
        // One BACK leaves the intro, and the second closes the side panel.
        press(KEYCODE_BACK, KEYCODE_BACK);
        assertEquals(View.GONE, home.right_slide_side.getVisibility());

        // RIGHT from the favourites icon reaches history, which lists both play logs newest first.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("World Report", "Iron Frontier"), texts(home.side_list_view, R.id.name));
        // UP reaches the clear control, which empties the list and deletes the logs from the
        // database.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertEquals(0, home.side_list_view.getChildCount());
        assertNull(dao.getPlaylog(2003L));
    }

    @Test
    public void aLanguageChosenInTheDialogChangesTheTextsAfterAConfirm() {
        home();
        openSettings();
        // The second setting item is the language.
        focus(home.setting_items.getChildAt(1));
        press(KEYCODE_DPAD_CENTER);
        assertTrue(device.dialog() instanceof LangDialog);
        ViewGroup languages = ReflectionHelpers.<LangBinding>getField(device.dialog(), "mBinding").lang_list;
        // The list shows each language in its own script.
        assertEquals(Arrays.asList("English", "中文", "español", "português", "العربية"), texts(languages, R.id.title));
        focus(languages.getChildAt(1));
        press(KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> device.dialog() instanceof ConfirmDialog, 5000));
        // The confirm dialog is up, but nothing is translated before it is answered.
        assertEquals("Language", text(home.setting_items.getChildAt(1).findViewById(R.id.title)));
        // LEFT then CENTER confirms; menus, buttons, settings and stream names from the server
        // then show in Chinese, and the choice is stored as zh-CN.
        press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertTrue(device.waitUntil(() -> texts(home.left_menu_list, R.id.name).contains("新闻"), 10000));
        assertEquals("登录", text(home.login_btn));
        assertEquals("语言设置", text(home.setting_items.getChildAt(1).findViewById(R.id.title)));
        assertEquals("中文", text(home.setting_items.getChildAt(1).findViewById(R.id.value)));
        assertEquals("城市新闻24", texts(home.right_stream_list, R.id.name).get(0));
        assertEquals("zh-CN", prefs.getAppLocale());
    }

    @Test
    public void settingsShowTheVersionsSetTheChipLockAndOpenPrivacyAndPassword() throws Exception {
        signIn("settings@example.com");
        home();
        openSettings();
        // The first three items show the app version, the language and a version string for the
        // third item.
        assertEquals("V24.10.15_1050", text(home.setting_items.getChildAt(0).findViewById(R.id.value)));
        assertEquals("English", text(home.setting_items.getChildAt(1).findViewById(R.id.value)));
        assertEquals("D20250601", text(home.setting_items.getChildAt(2).findViewById(R.id.value)));
        // Three DOWNs from the first item reach the fourth, the chip lock.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertTrue(device.dialog() instanceof LockDialog);
        LockBinding lock = ReflectionHelpers.getField(device.dialog(), "mBinding");
        // Two digits then enter are refused as too short; the typed digits stay, so two more make
        // 1357, which enter stores.
        keypad("13");
        keypadEnter();
        assertEquals("Please enter 4-digit to reset", text(lock.error_tips));
        keypad("57");
        keypadEnter();
        assertNull(device.dialog());
        assertEquals("1357", prefs.getSafe_Lock_password());

        openSettings();
        // The sixth item opens the privacy policy dialog.
        focus(home.setting_items.getChildAt(5));
        press(KEYCODE_DPAD_CENTER);
        assertTrue(device.dialog() instanceof PrivacyDialog);
        assertTrue(device.screenText().contains("Privacy Policy"));
        press(KEYCODE_BACK);
        assertNull(device.dialog());
        // From the sixth item, UP then CENTER opens the fifth, the password change, which a
        // signed-in account reaches.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof PasswordActivity);
    }

    @Test
    public void theHeaderAsksToSignInOrShowsTheAccountAndBackAsksBeforeLeaving() throws Exception {
        home();
        // Signed out, the header shows the sign-in entry and keeps the account area invisible.
        assertEquals(View.VISIBLE, home.login_layout.getVisibility());
        assertEquals(View.INVISIBLE, home.user_info_layout.getVisibility());
        // Three RIGHTs from the live tab reach the sign-in entry, which opens the guide.
        press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertTrue(device.current() instanceof GuideActivity);
        press(KEYCODE_BACK);
        assertTrue(device.current() instanceof HomeActivity);

        // BACK on home asks before leaving; BACK on the dialog only closes it.
        press(KEYCODE_BACK);
        assertTrue(device.dialog() instanceof ConfirmDialog);
        press(KEYCODE_BACK);
        assertTrue(device.current() instanceof HomeActivity);
        // BACK, LEFT, CENTER confirms leaving, and the app has no current activity afterwards.
        press(KEYCODE_BACK, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER);
        assertNull(device.current());

        // Relaunching with a stored token shows the account area instead.
        signIn("header@example.com");
        home();
        assertEquals(View.VISIBLE, home.user_info_layout.getVisibility());
        assertEquals(View.GONE, home.login_layout.getVisibility());
        // A new account's expiry is today in MM/dd/yyyy form, and its balance is 0.00.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(home.user_expire_date));
        assertEquals("0.00", text(home.user_tvc_bal));
    }

    // ---- helpers ----

    /** Starts from the launcher and waits on the home screen until its grid shows streams. */
    private void home() {
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        home = ReflectionHelpers.getField(device.current(), "mBinding");
        // Waits for the grid too, since streams load after the screen appears.
        assertTrue(device.waitUntil(() -> home.right_stream_list.getChildCount() > 0, 10000));
    }

    private void openSettings() {
        // Focuses the settings icon directly instead of walking to it; the settings side must then
        // show.
        focus(home.dropDownActionBar.findViewById(R.id.icon_setting));
        press(KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, home.setting_side_layout.getVisibility());
    }

    private void press(int... keys) {
        for (int key : keys) {
            device.press(key);
        }
        // Waits out 300 ms on a condition that never holds, so posted work and focus changes
        // finish before the next step.
        device.waitUntil(() -> false, 300);
    }

    /** Puts the focus on a view, where a key walk would only repeat one already tested. */
    private void focus(View view) {
        // Pauses first so earlier key work settles, then settles the device again after the focus
        // change.
        device.waitUntil(() -> false, 300);
        view.requestFocus();
        device.settle();
    }

    /** Types digits on a dialog's keypad (1-9, delete, 0, enter in three columns) with the arrow keys. */
    private void keypad(String digits) {
        for (char digit : digits.toCharArray()) {
            // Maps a digit to its key index: '1' to '9' give 0 to 8 and '0' gives 10; delete is 9
            // and enter is 11.
            moveOnKeypad(digit == '0' ? 10 : digit - '1');
            press(KEYCODE_DPAD_CENTER);
        }
    }

    private void keypadEnter() {
        moveOnKeypad(11);
        press(KEYCODE_DPAD_CENTER);
    }

    private void moveOnKeypad(int target) {
        // Starts from the focused key's index among its siblings, so focus must already be on a
        // keypad key.
        int at = ((ViewGroup) device.focused().getParent()).indexOfChild(device.focused());
        // Moves rows first, then columns: from 1 (index 0) to 0 (index 10) is three DOWNs to 9,
        // then one RIGHT.
        for (; at / 3 < target / 3; at += 3) press(KEYCODE_DPAD_DOWN);
        for (; at / 3 > target / 3; at -= 3) press(KEYCODE_DPAD_UP);
        for (; at % 3 < target % 3; at++) press(KEYCODE_DPAD_RIGHT);
        for (; at % 3 > target % 3; at--) press(KEYCODE_DPAD_LEFT);
    }

    /** The label of the filter row that holds the focused option. */
    private String rowLabelOfFocus() {
        String label = null;
        for (int i = 0; i < home.filter_option_grid.getChildCount(); i++) {
            View child = home.filter_option_grid.getChildAt(i);
            // Non-focusable children are row labels; the last one seen before the focused option
            // is that option's row label.
            if (!child.isFocusable()) {
                label = text(child);
            }
            if (child == device.focused()) {
                return label;
            }
        }
        // Null when focus is not in the grid.
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of a list's children, or of the views with that id inside each child. */
    private static List<String> texts(ViewGroup list, int... id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // With an id, each child is searched for that view; children without it, or whose view
            // isn't a TextView, are skipped.
            View view = id.length == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(id[0]);
            if (view instanceof TextView) {
                texts.add(text(view));
            }
        }
        return texts;
    }

    /**
     * Favlog is filled through the same setters because it is a Playlog; ctime and mtime are both
     * set to the given time.
     */
    private static <L extends Playlog> L log(L log, long id, String name, int type, long mtime) {
        log.setId(id);
        log.setName(name);
        log.setType(type);
        log.setCtime(mtime);
        log.setMtime(mtime);
        return log;
    }

    /** Signs up and in with the stand-in as the app would, and keeps the token for the next start. */
    private void signIn(String email) throws Exception {
        // Sends a type 1 code, reads it from the gateway, verifies it and registers before logging
        // in, all with the password secret1.
        long msgId = call("send_code", "account", email, "type", "1").getLong("msg_id");
        String code = gateway.sentCode(email);
        call("verify_code", "msg_id", "" + msgId, "account", email, "code", code);
        call("register", "msg_id", "" + msgId, "account", email, "code", code, "pwd", "secret1");
        String token = call("login", "regid", email, "pwd", "secret1").getString("ACCESS_TOKEN");
        prefs.setAccess_token(token);
        // Kept so later calls in this test carry the token, as use_tvcode does.
        this.token = token;
    }

    private String token;

    private JSONObject call(String service, String... fields) throws Exception {
        StringBuilder form = new StringBuilder("service=" + service);
        // Added only after signIn; calls made before it go without a token.
        if (token != null) {
            form.append("&ACCESS_TOKEN=").append(token);
        }
        // Fields come in name-value pairs, and only the values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(gateway.baseUrl() + "/gateway.do").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Fails with the server's msg when code is not 0; otherwise returns the data object.
            assertEquals(answer.optString("msg"), 0, answer.getInt("code"));
            return answer.getJSONObject("data");
        }
    }
}
