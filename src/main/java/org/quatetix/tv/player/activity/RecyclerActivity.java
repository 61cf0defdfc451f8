/*
 * Shows a menu list built from test data and, beside it, the streams of whichever menu row is
 * selected. Up and down key releases move the selection between laid-out menu rows. Each selection
 * focuses the row and refills the stream list through selectMenuItem. The stream adapter is
 * created on the first selection and afterwards has its list replaced in place. Both lists share
 * one ViewHolder type, so both row layouts must contain a view with id name.
 */
package org.quatetix.tv.player.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quatetix.tv.player.R;
import org.quatetix.tv.player.activity.support.TVCompatActivity;
import org.quatetix.tv.player.api.ApiTestData;
import org.quatetix.tv.player.api.data.TabMenu;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.utils.Bindings;
import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.RecyclerScroller;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.annotation.Binding;

public class RecyclerActivity extends TVCompatActivity {

    private static final String TAG = "【Recycler】";
    private static final int MENU_ITEM_LAYOUT = R.layout.player_menu_item;
    private static final int SRC_ITEM_LAYOUT = R.layout.player_src_item;
    private MenuAdapter menuAdapter;
    private RecyclerScroller menuScroller;
    private StreamAdapter streamAdapter;


    @Binding(id = R.id.left_menu_list)
    public RecyclerView menu_view;

    @Binding(id = R.id.left_src_list)
    public RecyclerView src_view;


    @Override
    public void onCreateInternal(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler);
        Bindings.init(this, this);
        init();
    }

    private void init() {
        // Only the menu list is set up here; the stream list gets its layout manager and adapter
        // on the first selection.
        menuAdapter = new MenuAdapter(ApiTestData.getTestMenus());
        menu_view.setLayoutManager(new LinearLayoutManager(this));
        menu_view.setAdapter(menuAdapter);
        menuScroller = new RecyclerScroller(menu_view);
    }

    @Override
    public boolean dispatchKeyUpEventInternal(KeyEvent event) {
        View focusView = getCurrentFocus();
        // A non-negative index means the focused view is a row of the menu list; any other focus
        // falls through to selecting the first row.
        int focusViewIndex = Views.getChildViewAt(focusView, menu_view);
        if (focusViewIndex >= 0) {
            //来自menu
            ViewHolder holder = (ViewHolder) menu_view.getChildViewHolder(focusView);
            if (holder != null && EventKeys.isDownOrUp(event)) {
                View nextView = null;
                if (EventKeys.isDown(event.getKeyCode())) {
                    //下一个
                    nextView = Views.getChildAt(focusViewIndex + 1, menu_view);
                    if (nextView != null) {
                        selectMenuItem(nextView);
                    }
                } else if (EventKeys.isUp(event.getKeyCode())) {
                    //上一个
                    nextView = Views.getChildAt(focusViewIndex - 1, menu_view);
                    if (nextView != null) {
                        selectMenuItem(nextView);
                    }
                }
                // Gets the newly selected row, or the still-focused row when there was no
                // neighbour, so scrolling follows whichever row holds focus.
                menuScroller.onMoveIfNeed(nextView != null ? nextView : focusView, event);
            }
        } else {
            // getChildAt counts laid-out children, not adapter positions, so index 0 is the first
            // visible row.
            View firstView = menu_view.getChildAt(0);
            if (firstView != null) {
                selectMenuItem(firstView);
            }
        }
        // Every branch reports the key release as handled.
        return true;
    }

    private void selectMenuItem(View menuItem) {
        ViewHolder holder = (ViewHolder) menu_view.getChildViewHolder(menuItem);
        if (holder != null) {
            Views.requestFocus(menuItem);
            // The adapter position, not the child index, maps the row back to its menu entry,
            // because recycled rows keep changing index.
            TabMenu menu = menuAdapter.getItem(holder.getAdapterPosition());
            // The first selection builds the adapter around the returned list. Later selections
            // reuse that adapter and its list object.
            if (streamAdapter == null) {
                streamAdapter = new StreamAdapter(ApiTestData.getMenuStreamList(menu));
                src_view.setLayoutManager(new LinearLayoutManager(this));
                src_view.setAdapter(streamAdapter);
            } else {
                // With clear set to true, the old streams are dropped before the new ones are
                // added, so the list is replaced rather than appended to.
                streamAdapter.addAll(ApiTestData.getMenuStreamList(menu), true);
            }
        }
    }

    @Override
    public String TAG() {
        return TAG;
    }

    /**
     * Shared by both adapters. name_text is looked up once per inflated row and reused on every
     * rebind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name_text = itemView.findViewById(R.id.name);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<TabMenu> mMenus;


        public MenuAdapter(List<TabMenu> menus) {
            mMenus = menus;
        }

        public TabMenu getItem(int position) {
            return mMenus.get(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup myViewGroup, int myViewType) {
            View myView = LayoutInflater.from(myViewGroup.getContext()).inflate(MENU_ITEM_LAYOUT, myViewGroup, false);
            return new ViewHolder(myView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder myViewHolder, int myIndex) {
            TabMenu menu = mMenus.get(myIndex);
            // A null name is shown as an empty row label.
            myViewHolder.name_text.setText(menu.getName() == null ? "" : menu.getName());
        }

        @Override
        public int getItemCount() {
            // A null menu list gives zero rows instead of failing.
            return mMenus == null ? 0 : mMenus.size();
        }
    }

    private class StreamAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<Stream> mStreams;


        public StreamAdapter(List<Stream> streams) {
            mStreams = streams;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup myViewGroup, int myViewType) {
            View myView = LayoutInflater.from(myViewGroup.getContext()).inflate(SRC_ITEM_LAYOUT, myViewGroup, false);
            return new ViewHolder(myView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder myViewHolder, int myIndex) {
            Stream stream = mStreams.get(myIndex);
            myViewHolder.name_text.setText(stream.getName() == null ? "" : stream.getName());
        }

        @Override
        public int getItemCount() {
            return mStreams == null ? 0 : mStreams.size();
        }

        public Stream getItem(int position) {
            // Returns null when there is no list. An out-of-range position still throws from
            // List.get.
            return mStreams == null ? null : mStreams.get(position);
        }

        public void addAll(List<Stream> streams, boolean clear) {
            // Clears and refills the list object passed to the constructor, then redraws every
            // row, because no finer-grained change is reported.
            if (clear) mStreams.clear();
            mStreams.addAll(streams);
            notifyDataSetChanged();
        }
    }
}
