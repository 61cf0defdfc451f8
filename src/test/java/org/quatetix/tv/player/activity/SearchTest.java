/*
 * Drives the search screen with D-pad and centre presses through Device and the SearchSteps
 * helpers. The data comes from TestServer, which is started before each test. Each test reaches
 * the screen with SearchSteps.openSearch and then reads the screen's binding to check the
 * keywords, title, result count, page count and grid. The expected counts (67 movies, 20 live, 11
 * series with an empty query) are fixed by the server's data. The Arabic test changes the locale
 * through ApiContext and puts Locale.US back in a finally block.
 */
package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quatetix.tv.player.activity.SearchSteps.BACK;
import static org.quatetix.tv.player.activity.SearchSteps.DOWN;
import static org.quatetix.tv.player.activity.SearchSteps.ENTER;
import static org.quatetix.tv.player.activity.SearchSteps.RIGHT;
import static org.quatetix.tv.player.activity.SearchSteps.UP;
import static org.quatetix.tv.player.activity.SearchSteps.press;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.tv.TestServer;
import org.quatetix.tv.player.R;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.binding.SearchBinding;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Device;

/** Search: the screen keyboard, the type tags, the result grid with its count and paging, opening a result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchTest {
    private final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Presses a key on the screen keyboard's grid and checks the key that takes the focus. */
    private void walk(int key, String label) {
        device.press(key);
        assertEquals(label, text(device.focused()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void typesOnTheKeyboardPagesThroughTheMoviesFoundAndOpensOne() {
        SearchBinding b = SearchSteps.openSearch(device);
        press(device, RIGHT, "movie_category_tag");
        assertTrue(b.category_tag_layout.findViewById(R.id.movie_category_tag).isSelected());
        assertEquals("Found 67 resources", b.result_count.getText().toString());

        // Down from the tag reaches a, right steps to b and c, and down from c (the third key)
        // lands on i (the ninth key). That means six keys to a row in this layout.
        walk(DOWN, "a");
        walk(RIGHT, "b");
        walk(RIGHT, "c");
        walk(DOWN, "i");
        device.press(ENTER);
        // The key labelled "i" enters an upper-case I.
        assertEquals("I", b.keywords.getText().toString());
        assertEquals("Search for ‘I’ resources", b.result_title.getText().toString());
        assertEquals("Found 55 resources", b.result_count.getText().toString());
        // The page count is polled because it updates after the count does: 55 results over 6
        // pages.
        assertTrue(device.waitUntil(() -> "1/6".contentEquals(b.page_count.getText()), 5000));

        for (String cell : new String[]{"j", "k", "l"}) {
            walk(RIGHT, cell);
        }
        // Pressing right past l leaves the keyboard and lands on the grid's first item.
        device.press(RIGHT);
        assertEquals("Iron Harbor", text(device.focused(), R.id.name));
        // From the grid, up reaches page_up and right then reaches page_down, which turns to page
        // 2.
        press(device, UP, "page_up");
        press(device, RIGHT, "page_down");
        device.press(ENTER);
        assertTrue(device.waitUntil(() -> "2/6".contentEquals(b.page_count.getText()), 5000));
        device.press(DOWN);
        // The name is read before opening, so it can be matched against the intro screen's title.
        String name = text(device.focused(), R.id.name);
        device.press(ENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof IntroActivity, 10000));
        assertEquals(name, text(device.current().getWindow().getDecorView(), R.id.video_title));
    }

    @Test
    public void theTypeTagsAndTheKeyboardsTypeKeysChooseWhatIsSearched() {
        SearchBinding b = SearchSteps.openSearch(device);
        assertTrue(b.category_tag_layout.findViewById(R.id.live_category_tag).isSelected());
        assertEquals("Found 20 resources", b.result_count.getText().toString());
        // Live results use 4 columns and series results use 5 (see below).
        assertEquals(4, b.result_list.getNumColumns());

        // The type keys are found by the label strings held in the binding.
        SearchSteps.focusText(device, b.keyboard, b.font_series);
        device.press(ENTER);
        assertTrue(b.category_tag_layout.findViewById(R.id.series_category_tag).isSelected());
        assertEquals("Found 11 resources", b.result_count.getText().toString());
        assertEquals(5, b.result_list.getNumColumns());
        SearchSteps.type(device, b, "t");
        assertEquals("Found 8 resources", b.result_count.getText().toString());

        // Switching the type keeps the keyword T, so the count becomes that of movies matching T.
        SearchSteps.focusText(device, b.keyboard, b.font_movie);
        device.press(ENTER);
        assertTrue(b.category_tag_layout.findViewById(R.id.movie_category_tag).isSelected());
        assertEquals("Search for ‘T’ resources", b.result_title.getText().toString());
        assertEquals("Found 40 resources", b.result_count.getText().toString());
    }

    @Test
    public void aSearchWithNoResultEmptiesTheGridAndDeleteAndBackTakeLettersOff() {
        SearchBinding b = SearchSteps.openSearch(device);
        press(device, RIGHT, "movie_category_tag");
        SearchSteps.type(device, b, "ij");
        assertEquals("Search for ‘IJ’ resources", b.result_title.getText().toString());
        assertEquals("No search results", b.result_count.getText().toString());
        assertEquals(0, b.result_list.getAdapter().getItemCount());
        // The page bar hides only after the grid empties, so it is polled.
        assertTrue(device.waitUntil(() -> b.page_bar.getVisibility() == View.INVISIBLE, 5000));

        SearchSteps.focusText(device, b.keyboard, b.font_delete);
        device.press(ENTER);
        assertEquals("I", b.keywords.getText().toString());
        assertEquals("Found 55 resources", b.result_count.getText().toString());

        // The first BACK clears the whole query and resets the title and count. The second BACK
        // leaves the screen.
        device.press(BACK);
        assertEquals("", b.keywords.getText().toString());
        assertEquals("Search result", b.result_title.getText().toString());
        assertEquals("Found 67 resources", b.result_count.getText().toString());
        device.press(BACK);
        assertTrue(device.current() instanceof HomeActivity);
    }

    @Test
    public void aNameWithAccentsIsFoundByItsLatinLetters() {
        SearchBinding b = SearchSteps.openSearch(device);
        press(device, RIGHT, "movie_category_tag");
        // The typed nino matches an accented ñ, so the match does not depend on accents.
        SearchSteps.type(device, b, "nino");
        assertEquals("Found 1 resources", b.result_count.getText().toString());
        assertTrue(device.waitUntil(() -> SearchSteps.find(b.result_list, "El Niño Years") != null, 5000));
    }

    @Test
    public void inArabicTheKeyboardRunsRightToLeftAndShiftSwitchesToTheLatinOne() {
        // The locale must change before openSearch so the screen builds the Arabic keyboard.
        ApiContext.onLocaleChanged(new Locale("ar"));
        try {
            SearchBinding b = SearchSteps.openSearch(device);
            assertEquals("ا", text(b.keyboard.getChildAt(5)));
            assertEquals("ح", text(b.keyboard.getChildAt(0)));
            // getRawTextDirection is not public, so it is called by reflection.
            assertEquals(View.TEXT_DIRECTION_RTL, (int) ReflectionHelpers.callInstanceMethod(b.keywords, "getRawTextDirection"));
            // Index 42 holds the delete key, whose label differs between the right-to-left and
            // Latin layouts.
            assertEquals(b.font_delr2l, text(b.keyboard.getChildAt(42)));
            press(device, RIGHT, "movie_category_tag");
            SearchSteps.type(device, b, "م");
            assertEquals(1, b.result_list.getAdapter().getItemCount());
            assertTrue(device.waitUntil(() -> SearchSteps.find(b.result_list, "الميناء الحديدي") != null, 5000));

            View shift = SearchSteps.focusText(device, b.keyboard, b.font_kb);
            // The shift key sits at index 36, and pressing it swaps the layout in place.
            assertEquals(36, b.keyboard.indexOfChild(shift));
            device.press(ENTER);
            assertEquals("a", text(b.keyboard.getChildAt(0)));
            assertEquals(View.TEXT_DIRECTION_LTR, (int) ReflectionHelpers.callInstanceMethod(b.keywords, "getRawTextDirection"));
            assertEquals(b.font_delete, text(b.keyboard.getChildAt(42)));
            // Focus stays on the shift key after the swap, so a second ENTER swaps back.
            assertEquals(b.font_kb, text(device.focused()));
            device.press(ENTER);
            assertEquals("ا", text(b.keyboard.getChildAt(5)));
        } finally {
            ApiContext.onLocaleChanged(Locale.US);
        }
    }
}
