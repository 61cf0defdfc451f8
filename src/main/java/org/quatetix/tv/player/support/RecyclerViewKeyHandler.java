/*
 * Routes remote-control key actions for a RecyclerView. Before the parent GroupViewKeyHandler
 * handles an action, a RecyclerScroller scrolls the list when the focused item moves; afterwards
 * the optional moved-item callback runs. Orientation and the navigation target come from the
 * current layout manager. GridLayoutManager is checked first because it is a subclass of
 * LinearLayoutManager. Paging, pull-down refresh, load-more and preload distance are all forwarded
 * to the same scroller instance.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.tv.player.utils.RecyclerScroller;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.utils.Trys;

/**
 * RecyclerView焦点监听处理类
 */
public class RecyclerViewKeyHandler extends GroupViewKeyHandler<RecyclerView> {
    /**
     * Created once in the constructor; every paging and set* call forwards to this instance.
     */
    private RecyclerScroller mScroller;
    /**
     * The same Runnable is also registered as the scroller's row-scroll callback by
     * setOnMovedItem, so it can be reached from both places.
     */
    private Runnable mOnMovedItemCallback;

    public RecyclerViewKeyHandler(RecyclerView view) {
        this(view, null);
    }

    public RecyclerViewKeyHandler(RecyclerView view, Runnable callback) {
        super(view);

        // The scroller must exist before setOnMovedItem runs so that the callback is passed on to
        // it as well.
        mScroller = new RecyclerScroller(view, true);

        setOnMovedItem(callback);
    }

    public void pageDown() {
        mScroller.pageDown();
    }

    public void pageUp() {
        mScroller.pageUp();
    }

    /**
     * Runs the callback only when the scroller reported a move, wrapped by Trys.run with this
     * class name and "onAction" as tags.
     */
    private void notifyOnMovedItem(boolean needNotify) {
        if (needNotify && mOnMovedItemCallback != null) {
            Trys.run("RecyclerViewKeyHandler", "onAction", mOnMovedItemCallback);
        }
    }

    @Override
    public boolean onAction(int action, KeyEvent event, View focus) {
        boolean needNotify = false;
        // A null focus gives no item view, so no scrolling happens and the callback is not fired.
        View itemView = focus != null ? Views.getChildView(focus, getView()) : null;

        if (itemView != null) {
            // 焦点所在的item移动时，按需滚动列表
            needNotify = mScroller.isGrid() ? mScroller.onMoveIfNeed(itemView, event, hasLeftHandlers(), hasRightHandlers())
                    : mScroller.onMoveIfNeed(itemView, event);
        }

        // The parent handles the action after any scrolling, and the callback runs only after
        // that, so its work follows both steps.
        boolean ret = super.onAction(action, event, focus);
        notifyOnMovedItem(needNotify);

        return ret;
    }

    @Override
    public boolean isHorizontalOrientation() {
        // Without a grid, this is true only for a LinearLayoutManager set to HORIZONTAL; any other
        // manager, or none, gives false.
        if (!isGridLayoutManager()) {
            return getLinearLayoutManager() != null && getLinearLayoutManager().getOrientation() == LinearLayoutManager.HORIZONTAL;
        }
        return super.isHorizontalOrientation();
    }

    @Override
    public boolean isVerticalOrientation() {
        if (!isGridLayoutManager()) {
            return getLinearLayoutManager() != null && getLinearLayoutManager().getOrientation() == LinearLayoutManager.VERTICAL;
        }
        return super.isVerticalOrientation();
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focus) {
        if (isGridLayoutManager()) {
            // Passes the span count to the parent's grid navigation, so columns follow the layout
            // manager's current span setting.
            return super.getGridNavigateView(event, focus, getGridLayoutManager().getSpanCount());
        }
        // A manager that is neither grid nor linear reports no orientation, so no navigation
        // target is offered.
        return (isHorizontalOrientation() || isVerticalOrientation()) ? super.getNavigateView(event, focus) : null;
    }

    private boolean isGridLayoutManager() {
        // instanceof is false when no layout manager is set, so the handler then falls into the
        // non-grid paths.
        return getView().getLayoutManager() instanceof GridLayoutManager;
    }

    private boolean isLinearLayoutManager() {
        return getView().getLayoutManager() instanceof LinearLayoutManager;
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return isLinearLayoutManager() ? (LinearLayoutManager) getView().getLayoutManager() : null;
    }

    private GridLayoutManager getGridLayoutManager() {
        return isGridLayoutManager() ? (GridLayoutManager) getView().getLayoutManager() : null;
    }

    public RecyclerViewKeyHandler setRefresh(RecyclerScroller.OnPullDownRefresh refresh) {
        if (mScroller != null) {
            mScroller.setRefresh(refresh);
        }
        return this;
    }

    public RecyclerViewKeyHandler setLoadMore(RecyclerScroller.OnLoadMore loadMore) {
        if (mScroller != null) {
            mScroller.setLoadMore(loadMore);
        }
        return this;
    }

    public RecyclerViewKeyHandler setPreloadDistance(int distance) {
        if (mScroller != null) {
            mScroller.setPreloadDistance(distance);
        }
        return this;
    }

    /**
     * Passing null clears the callback both here and in the scroller.
     */
    public RecyclerViewKeyHandler setOnMovedItem(Runnable r) {
        this.mOnMovedItemCallback = r;
        if (mScroller != null) {
            mScroller.setRowScrollCallback(r);
        }
        return this;
    }

}
