/*
 * Runs a test screen whose left menu list and left stream list are both filled from ApiTestData.
 * Key-up events move focus through the menu by hand. Each menu focus change, made through
 * selectMenuItem, looks up the menu by the row's view id and replaces the stream list three
 * seconds later. Both adapters tag each row with a ViewHolder that holds its position, which the
 * key handler reads back.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiTestData;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.binding.TestViewBinding;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.MessageHandler;
import org.quatetix.tv.player.utils.Views;

public class TestActivity extends TVCompatActivity {

    private static final int MENU_ITEM_LAYOUT = R.layout.player_menu_item;
    private static final int SRC_ITEM_LAYOUT = R.layout.player_src_item;

    private static final String TAG = "【Test】";

    private TestViewBinding binding = new TestViewBinding();

    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);
        // Called after setContentView so the binding can find the views of activity_test, which
        // init then fills.
        binding = Bindings.init(this, binding);
        init();
    }

    private void init() {
        List<TabMenu> menus = ApiTestData.getTestMenus();
        binding.left_menu_view.setAdapter(new MenuAdapter(menus));
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        // A focused menu or stream row carries its ViewHolder as the view tag, and a null holder
        // means focus is outside both lists.
        ViewHolder holder = Views.getTag(getCurrentFocus(), ViewHolder.class);
        if (holder != null && getCurrentFocus().getParent() != binding.left_menu_view) {
            // Stream rows use the same holder type and are not menu rows.
            return true;
        }
        // From a menu row, down asks for the row at position + 1 and up for position - 1; when no
        // view comes back, focus stays where it is, and other keys do nothing.
        if (holder != null) {
            View focusView = null;
            if (EventKeys.isDown(event.getKeyCode())) {
                focusView = Views.getChildAt(holder.position + 1, binding.left_menu_view);
                if (focusView != null) {
                    selectMenuItem(focusView, true);
                }
            } else if (EventKeys.isUp(event.getKeyCode())) {
                focusView = Views.getChildAt(holder.position - 1, binding.left_menu_view);
                if (focusView != null) {
                    selectMenuItem(focusView, false);
                }
            }
        } else {
            // With focus outside both lists, any key-up focuses the menu child at index 1 and
            // loads its streams.
            selectMenuItem(binding.left_menu_view.getChildAt(1), true);
        }
        // All key-ups end here or at the earlier return, so every one is reported as handled.
        return true;
    }

    private void selectMenuItem(View view, boolean down) {
        ViewHolder holder = Views.getTag(view, ViewHolder.class);
        if (holder != null) {
            Views.requestFocus(view);
            // MenuAdapter.getView sets each row's id to its position, so the row built for
            // position 2 has id 2 and yields getItem(2).
            TabMenu menu = (TabMenu) binding.left_menu_view.getAdapter().getItem(view.getId());
            // The menu is captured now and its streams are loaded after 3000 ms, so quick focus
            // moves schedule several rebuilds, each replacing the stream adapter when it runs.
            MessageHandler.delay(3000L, () -> {
                List<Stream> srcList = ApiTestData.getMenuStreamList(menu);
                binding.left_src_view.setAdapter(new StreamAdapter(srcList));
            });
        }
    }

    @Override
    public String TAG() {
        return TAG;
    }


    /**
     * A passed-in view is reused only when it already carries a ViewHolder tag; otherwise a fresh
     * row is inflated and tagged.
     */
    private class MenuAdapter extends ArrayAdapter<TabMenu> {

        public MenuAdapter(List<TabMenu> menus) {
            super(TestActivity.this, MENU_ITEM_LAYOUT, menus);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            ViewHolder holder = view == null ? null : (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(MENU_ITEM_LAYOUT, parent, false);
                view.setTag(holder);
                holder.name_text = view.findViewById(R.id.name);
            }
            // Set on every bind, because recycled rows move to new positions and the key handler
            // steps from this value.
            holder.position = position;
            view.setId(position);
            TabMenu menu = getItem(position);
            if (menu != null) {
                // A menu without an id gets blank text and goes through Views.disableAllFocusable,
                // while a menu with an id shows its name and is made focusable.
                if (menu.getId() == null) {
                    holder.name_text.setText("");
                    Views.disableAllFocusable(view, false);
                } else {
                    holder.name_text.setText(menu.getName());
                    Views.setFocusable(view, true, true);
                }
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Rows here carry the same ViewHolder tag type as menu rows, which is why the key handler
     * checks the focused row's parent.
     */
    private class StreamAdapter extends ArrayAdapter<Stream> {

        public StreamAdapter(List<Stream> srcList) {
            super(TestActivity.this, SRC_ITEM_LAYOUT, srcList);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            ViewHolder holder = view == null ? null : (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(SRC_ITEM_LAYOUT, parent, false);
                view.setTag(holder);
                holder.name_text = view.findViewById(R.id.name);
            }
            view.setId(position);
            holder.position = position;
            Stream item = getItem(position);
            if (item != null) {
                holder.name_text.setText(item.getName());
            }
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Stored as each row's view tag by both adapters, with position holding the adapter position
     * of the last bind.
     */
    private class ViewHolder {

        private TextView name_text;
        int position;
    }

}
