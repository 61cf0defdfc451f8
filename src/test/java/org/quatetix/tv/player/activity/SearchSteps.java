package org.quatetix.tv.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.model.binding.SearchBinding;
import org.robolectric.util.ReflectionHelpers;

import host.Device;

/** Steps shared by the search and detail tests: the way there, and typing on the screen keyboard. */
final class SearchSteps {
    static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, ENTER = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;

    private SearchSteps() {
    }

    /** From the launcher through the splash to home, then right along the header to the search icon. */
    static SearchBinding openSearch(Device device) {
        device.launch(Device.launcherIntent());
        assertTrue(device.waitUntil(() -> device.current() instanceof HomeActivity, 30000));
        for (String id : new String[]{"menu_vod", "menu_series", "login_btn", "icon_search"}) {
            press(device, RIGHT, id);
        }
        device.press(ENTER);
        assertTrue(device.current() instanceof SearchActivity);
        SearchBinding b = ReflectionHelpers.getField(device.current(), "mBinding");
        assertTrue(device.waitUntil(() -> b.keyboard.getChildAt(0).getVisibility() == View.VISIBLE
                && b.result_list.getAdapter().getItemCount() > 0, 10000));
        return b;
    }

    /** Presses a key and waits for the focus to reach the view with the given id name. */
    static void press(Device device, int key, String focusId) {
        device.press(key);
        assertTrue(device.describe(), device.waitUntil(() -> device.focused() != null && focusId.equals(Device.idName(device.focused())), 5000));
    }

    /** Presses the keyboard's keys for the text, as the walk in SearchTest does, and waits for the count. */
    static void type(Device device, SearchBinding b, String keys) {
        for (char key : keys.toCharArray()) {
            focusText(device, b.keyboard, String.valueOf(key));
            device.press(ENTER);
        }
        assertTrue(device.waitUntil(() -> !b.result_count.getText().toString().isEmpty(), 5000));
    }

    /** Puts the focus on the child of the group (or of its items) whose text is the given one. */
    static View focusText(Device device, ViewGroup group, String text) {
        View view = find(group, text);
        assertTrue("no " + text, view != null && view.requestFocus());
        device.settle();
        return view;
    }

    /** The visible view showing the text, or, when it takes no focus, the child of each level that holds it. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found.isFocusable() ? found : ((ViewGroup) view).getChildAt(i);
            }
        }
        return null;
    }

    /** Moves right from the live tag to the movie (1) or series (2) tag, types the keys and opens the named result. */
    static void openResult(Device device, int rights, String keys, String name) {
        SearchBinding b = openSearch(device);
        press(device, RIGHT, "movie_category_tag");
        if (rights == 2) {
            press(device, RIGHT, "series_category_tag");
        }
        type(device, b, keys);
        focusText(device, b.result_list, name);
        device.press(ENTER);
        assertTrue(device.waitUntil(() -> device.current() instanceof IntroActivity, 10000));
        assertEquals(name, ((TextView) device.current().findViewById(R.id.video_title)).getText().toString());
    }
}
