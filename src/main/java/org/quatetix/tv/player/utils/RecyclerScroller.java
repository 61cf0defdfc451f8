/*
 * Turns D-pad key presses on a focused RecyclerView item into scroll jumps, and also pages back or
 * forward by about one screen. onMoveIfNeed maps the key to a direction code through
 * getOrientation, then picks a list or grid helper by layout manager type and, for lists, by
 * mCenter. Backward moves call scrollToFirst and then checkRefresh. Forward moves pass a target
 * position to checkLoadMore, which defers the scroll until a set load-more listener reports back.
 * The layout manager must be a LinearLayoutManager or a subclass such as GridLayoutManager,
 * because every position query casts to it.
 */
package org.quatetix.tv.player.utils;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.utils.Trys;
import org.quatetix.tv.widget.TVRecyclerAutoView;
import org.quatetix.tv.widget.TVRecyclerView;

public class RecyclerScroller {

    private RecyclerView mContainer;
    /**
     * When true, list moves use the center variants, which scroll once focus reaches the middle
     * child. When false, list moves act only when focus is next to an edge.
     */
    private boolean mCenter;

    private OnPullDownRefresh mRefresh;
    private OnLoadMore mLoadMore;
    private Runnable mRowScrollCallback;

    /**
     * checkRefresh fires the refresh listener when the first fully visible position is at most
     * this value; the default of 0 limits that to the very top.
     */
    private int mPreloadDistance;

    public RecyclerScroller(RecyclerView container) {
        this(container, false);
    }

    public RecyclerScroller(RecyclerView container, boolean center) {
        this.mContainer = container;
        this.mCenter = center;
    }

    public boolean onMoveIfNeed(View view, KeyEvent event) {
        return onMoveIfNeed(view, event, false, false);
    }

    /**
     * A row head is a first-column position; with span 4 that is 0, 4, 8 and so on. For lists the
     * span is 1, so every non-negative position qualifies.
     */
    private boolean isRowHead(int itemPosition) {
        if (itemPosition >= 0) {
            return (itemPosition % getSpanCount() == 0);
        }
        return false;
    }

    /**
     * A row tail is a last-column position; with span 4 that is 3, 7, 11 and so on.
     */
    private boolean isRowTail(int itemPosition) {
        if (itemPosition >= 0) {
            return (((itemPosition + 1) % getSpanCount() == 0));
        }
        return false;
    }

    /**
     * Casts to LinearLayoutManager, which GridLayoutManager extends; the call returns
     * RecyclerView.NO_POSITION (-1) when no item fits fully.
     */
    private int getFirstCompletelyVisibleItemPosition() {
        return ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    private int getLastCompletelyVisibleItemPosition() {
        return ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).findLastCompletelyVisibleItemPosition();
    }

    private int getFirstVisibleItemPosition() {
        return ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private int getLastVisibleItemPosition() {
        return ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).findLastVisibleItemPosition();
    }

    public int getLayoutOrientation() {
        return ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).getOrientation();
    }

    public void setRefresh(OnPullDownRefresh refresh) {
        this.mRefresh = refresh;
    }

    public void setLoadMore(OnLoadMore loadMore) {
        this.mLoadMore = loadMore;
    }

    public void setRowScrollCallback(Runnable callback) {
        this.mRowScrollCallback = callback;
    }

    public void setPreloadDistance(int preloadDistance) {
        this.mPreloadDistance = preloadDistance;
    }

    private void notifyRowScroll() {
        if (mRowScrollCallback != null) {
            Trys.run("RecyclerScroller", "onRowScroll", mRowScrollCallback);
        }
    }

    /**
     * Scrolls back by roughly the number of fully visible items, rounded up to a whole row. Grid
     * example with span 4, first 8, last 15: n = 15 + (4 - 3) - 8 = 8, so pos = 0. List example
     * with span 1, first 10, last 14: n = 5, so pos = 5.
     */
    public void pageUp() {
        if (mContainer.getChildCount() > 0) {
            int first = getFirstCompletelyVisibleItemPosition();
            int last = getLastCompletelyVisibleItemPosition();
            // Does nothing when the list is already at the top or fewer than two items are fully
            // visible.
            if (first > 0 && last > first) {
                int spanCount = getSpanCount();
                int n = (last + (spanCount - last % spanCount)) - first;
                int pos = Math.max(0, first - n);

                // In a grid, only pages when the first fully visible item starts a row, so the new
                // top stays aligned to a row.
                if (!isGrid() || first % spanCount == 0) {
                    scrollToFirst(pos);
                    checkRefresh();
                    notifyRowScroll();
                }
            }
        }
    }

    /**
     * Targets the item just after the last fully visible one and lets checkLoadMore bring it to
     * the top. Example: last fully visible 11, total 30, span 4 gives target 12, and 12 % 4 == 0,
     * so it proceeds.
     */
    public void pageDown() {
        if (mContainer.getChildCount() > 0) {
            int total = mContainer.getAdapter().getItemCount();
            int pos = getLastCompletelyVisibleItemPosition();
            if (pos >= 0) {
                pos = pos + 1;
                // At or near the end, the row-alignment check is skipped so that load-more can
                // still fire.
                if (pos >= total - 1) {
                    checkLoadMore(pos);
                } else {
                    int spanCount = getSpanCount();
                    if (!isGrid() || pos % spanCount == 0) {
                        checkLoadMore(pos);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a helper scrolled or queued a scroll, which tells the caller to
     * consume the key. The two check flags make Left on a first-column item and Right on a
     * last-column item return false.
     */
    public boolean onMoveIfNeed(View view, KeyEvent event, boolean rowHeadCheck, boolean rowTailCheck) {
        if (view != null) {
            // index is the view's slot among attached children, while pos is its adapter position;
            // pos is -1 when the holder is missing or not bound.
            int index = Views.getChildViewAt(view, mContainer);
            RecyclerView.ViewHolder holder = mContainer.getChildViewHolder(view);
            int pos = (holder == null ? -1 : mContainer.getChildAdapterPosition(holder.itemView));
            if (pos >= 0) {
                int orientation = getOrientation(event, index, pos, rowHeadCheck, rowTailCheck);
                if (orientation > 0) {
                    if (!isGrid()) {
                        // In a list, codes 2 and 3 (right or down) move forward and codes 1 and 4
                        // move back; a grid reacts only to codes 3 and 4.
                        if (orientation == 2 || orientation == 3) {
                            return mCenter ? list_move_down_center(holder) : moveDown(holder);
                        } else {
                            return mCenter ? list_move_up_center(holder) : moveUp(holder);
                        }
                    } else {
                        if (orientation == 3) {
                            return grid_move_down_center(holder, index, pos);
                        } else if (orientation == 4) {
                            return grid_move_up_center(holder, index, pos);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Codes are 1 for left and 2 for right in a horizontal list, 3 for down and 4 for up in a
     * vertical list or grid, and -1 for ignored keys.
     */
    private int getOrientation(KeyEvent event, int index, int pos, boolean rowHeadCheck, boolean rowTailCheck) {
        if (rowHeadCheck && EventKeys.isLeft(event.getKeyCode()) && isRowHead(pos)) return -1;

        if (rowTailCheck && EventKeys.isRight(event.getKeyCode()) && isRowTail(pos)) return -1;

        if (isGrid()) {
            return getGridExtOrientation(event, pos);
        } else {
            int orientation = getLayoutOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                return (EventKeys.isLeft(event.getKeyCode()) ? 1 : (EventKeys.isRight(event.getKeyCode()) ? 2 : -1));
            } else if (LinearLayoutManager.VERTICAL == orientation) {
                return (EventKeys.isDown(event.getKeyCode()) ? 3 : (EventKeys.isUp(event.getKeyCode()) ? 4 : -1));
            }
        }

        return -1;
    }

    private int getGridExtOrientation(KeyEvent event, int pos) {
        if (isGrid()) {
            // && binds tighter than ||, so this reads as Down, or Right on a row tail; Right at
            // the end of a row therefore moves forward like Down.
            if (EventKeys.isDown(event.getKeyCode()) || EventKeys.isRight(event.getKeyCode()) && isRowTail(pos)) {
                return 3;
            } else if (EventKeys.isUp(event.getKeyCode()) || EventKeys.isLeft(event.getKeyCode()) && isRowHead(pos)) {
                return 4;
            }
        }

        return -1;
    }

    public boolean isGrid() {
        return mContainer.getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * Returns 1 outside a grid, so the row arithmetic still works for plain lists.
     */
    private int getSpanCount() {
        if (mContainer.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) mContainer.getLayoutManager()).getSpanCount();
        }
        return 1;
    }

    /**
     * For a plain RecyclerView, this is the fully visible count, or 0 once the last item is fully
     * visible. Example: first 3, last 8, total 20 gives 6.
     */
    private int getPageSize() {
        if (mContainer instanceof TVRecyclerView) {
            return ((TVRecyclerView) mContainer).getCurrentPageSize();
        } else if (mContainer instanceof TVRecyclerAutoView) {
            return ((TVRecyclerAutoView) mContainer).getPageSize();
        } else {
            int end = getLastCompletelyVisibleItemPosition();
            if (end + 1 < getItemCount()) {
                return end - getFirstCompletelyVisibleItemPosition() + 1;
            } else {
                return 0;
            }
        }
    }

    private int getItemCount() {
        return mContainer.getAdapter() == null ? 0 : mContainer.getAdapter().getItemCount();
    }

    /**
     * Gives the adapter position of the first child in the second attached row, or of child 1 in a
     * list. Scrolling there moves one row forward; the result is -1 when too few children are
     * attached.
     */
    private int getTopSecondPosition() {
        RecyclerView.LayoutManager manager = mContainer.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int columnCount = ((GridLayoutManager) manager).getSpanCount();
            if (mContainer.getChildCount() > columnCount) {
                return mContainer.getChildAdapterPosition(mContainer.getChildAt(columnCount));
            }
            return -1;
        } else {
            if (mContainer.getChildCount() > 1) {
                return mContainer.getChildAdapterPosition(mContainer.getChildAt(1));
            }
            return -1;
        }
    }

    private void scrollToFirst(int position) {
        ((androidx.recyclerview.widget.LinearLayoutManager) mContainer.getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    /**
     * Acts once focus is in the second half of the attached children and items remain past the
     * last attached one. Example: 10 children, index 6, pos 26, total 40 gives 26 + 3 = 29 < 39,
     * so it proceeds.
     */
    private boolean list_move_down_center(RecyclerView.ViewHolder holder) {
        int index = Views.getChildViewAt(holder.itemView, mContainer);
        if (index >= mContainer.getChildCount() / 2) {
            int total = mContainer.getAdapter().getItemCount();
            if (mContainer.getChildAdapterPosition(holder.itemView) + (mContainer.getChildCount() - (index + 1)) < total - 1) {
                int pos = getTopSecondPosition();
                if (pos > 0) {
                    checkLoadMore(pos);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean list_move_up_center(RecyclerView.ViewHolder holder) {
        int index = Views.getChildViewAt(holder.itemView, mContainer);
        if (index <= mContainer.getChildCount() / 2) {
            int offsetPosition = mContainer.getChildAdapterPosition(holder.itemView);
            // A positive value means items exist before the first attached child. The target is
            // one before that child: index 2 at pos 12 means child 0 is 10, so the scroll goes to
            // 9.
            if (offsetPosition - index > 0) {
                int position = offsetPosition - (index + 1);
                if (position >= 0) {
                    scrollToFirst(position);
                    checkRefresh();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ceiling division by span count; for example, 10 items with span 4 make 3 rows.
     */
    private int getRows(int itemCount) {
        if (itemCount % getSpanCount() == 0) {
            return itemCount / getSpanCount();
        } else {
            return itemCount / getSpanCount() + 1;
        }
    }

    /**
     * Returns last minus first plus one, so positions 5 to 9 give 5. Returns 0 when nothing is visible.
     */
    private int getVisibleItemCount() {
        int first = getFirstVisibleItemPosition();
        if (first < 0) return 0;

        int end = getLastVisibleItemPosition();
        return end - first + 1;
    }

    /**
     * Same idea as grid_move_down_center, but it counts attached children instead of visible
     * positions and bases the next row on child 0.
     */
    private boolean ___grid_move_down_center(RecyclerView.ViewHolder holder, int index) {
        int count = mContainer.getChildCount();
        int columnCount = getSpanCount();
        if (count > columnCount) {
            int rows = getRows(count);
            int target = index + 1;
            int rowPosition = getRows(target);
            int minRows = (int) Math.ceil(rows / 2.0);
            if (rowPosition >= minRows) {
                int total = mContainer.getAdapter().getItemCount();
                if (mContainer.getChildAdapterPosition(holder.itemView) + (count - target) < total) {
                    int pos = mContainer.getChildAdapterPosition(mContainer.getChildAt(0));
                    int position = pos + columnCount;
                    if (position < total) {
                        checkLoadMore(position);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same idea as grid_move_up_center, counted over attached children, with the step back taken
     * from child 0.
     */
    private boolean __grid_move_up_center(RecyclerView.ViewHolder holder, int index, int pos) {
        int count = mContainer.getChildCount();
        int columnCount = getSpanCount();
        if (count > columnCount) {
            int rows = getRows(count);
            int rowPosition = getRows(index + 1);
            int minRows = (int) Math.ceil(rows / 2.0);
            if (rowPosition <= minRows) {
                if (pos - index > 0) {
                    pos = mContainer.getChildAdapterPosition(mContainer.getChildAt(0));
                    int position = pos - columnCount;
                    if (position >= 0) {
                        scrollToFirst(position);
                        checkRefresh();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When the focused row is at or past the middle visible row, asks for the row after the first
     * visible one. Example: 12 visible with span 4 gives 3 rows and a middle of 2; index 5 falls
     * in row 2; first visible 8 gives target 12.
     */
    private boolean grid_move_down_center(RecyclerView.ViewHolder holder, int index, int pos) {
        int count = getVisibleItemCount();
        int columnCount = getSpanCount();
        if (count > columnCount) {
            int rows = getRows(count);
            int rowPosition = getRows(index + 1);
            int minRows = (int) Math.ceil(rows / 2.0);
            if (rowPosition >= minRows) {
                int total = mContainer.getAdapter().getItemCount();
                int lastPos = getFirstVisibleItemPosition() + columnCount;
                if (lastPos < total) {
                    checkLoadMore(lastPos);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * count is the adapter total here, while rows come from the visible count. When the focused
     * row is at or above the middle, scrolls so the previous row sits on top, for example first
     * visible 8 with span 4 goes to 4.
     */
    private boolean grid_move_up_center(RecyclerView.ViewHolder holder, int index, int pos) {
        int count = getItemCount();
        int columnCount = getSpanCount();
        if (count > columnCount) {
            int rows = getRows(getVisibleItemCount());
            int rowPosition = getRows(index + 1);
            int minRows = (int) Math.ceil(rows / 2.0);
            if (rowPosition <= minRows) {
                int position = getFirstVisibleItemPosition() - columnCount;
                if (position >= 0) {
                    scrollToFirst(position);
                    checkRefresh();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts when focus is in one of the last two attached children and is not the last item.
     * Example: 8 children, index 7, pos 20 means child 0 is 13; the target is 20 - 8 + 2 = 14, one
     * item forward.
     */
    private boolean moveDown(RecyclerView.ViewHolder holder) {
        int index = Views.getChildViewAt(holder.itemView, mContainer);
        if (index >= mContainer.getChildCount() - 2) {
            if (holder.getAdapterPosition() < mContainer.getAdapter().getItemCount() - 1) {
                int offsetPosition = holder.getAdapterPosition() - mContainer.getChildCount() + 2;
                if (offsetPosition >= 0) {
                    XLog.e("【MoveDown】count: %d / %d, Last: LayoutPosition: %d, AdapterPosition: %d, offsetPosition: %d, index: %d", mContainer.getChildCount(), mContainer.getAdapter().getItemCount(), holder.getLayoutPosition(), holder.getAdapterPosition(), offsetPosition, index);
                    checkLoadMore(offsetPosition);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Acts when focus is in child 0 or 1 and the target pos - 2 is not negative. Index 1 at pos 10
     * goes to 8, one item back; index 0 at pos 10 goes to 8, two items back.
     */
    private boolean moveUp(RecyclerView.ViewHolder holder) {
        int index = Views.getChildViewAt(holder.itemView, mContainer);
        if (index >= 0 && index <= 1) {
            if (holder.getAdapterPosition() > 0) {
                int offsetPosition = holder.getAdapterPosition() - 2;
                if (offsetPosition >= 0) {
                    scrollToFirst(offsetPosition);
                    checkRefresh();
                    return true;
                }
            }
        }
        return false;
    }

    public void checkRefresh() {
        if (mRefresh != null) {
            // Posted so that the position is read after the preceding scroll has been laid out.
            // The flag handed on is true only when item 0 is fully visible.
            mContainer.post(() -> {
                int pos = getFirstCompletelyVisibleItemPosition();
                if (pos == 0 || pos <= mPreloadDistance) {
                    Trys.run(mRefresh, pos == 0);
                }
            });
        }
    }

    /**
     * With a listener, the bottom flag is true when the last item is fully visible, and the scroll
     * waits for the callback. The scroll then happens only if the result is at least 0 and pos is
     * still below the current item count, which may have grown. Without a listener, it scrolls at
     * once. A pos of -1 means no target.
     */
    public void checkLoadMore(final int pos) {
        if (mLoadMore != null) {
            mContainer.post(() -> {
                int total = getItemCount();
                int max = getLastCompletelyVisibleItemPosition();
                Trys.run(mLoadMore, max == total - 1, result -> {
                    mContainer.post(() -> {
                        if (result >= 0 && (pos != -1) && pos < getItemCount()) {
                            scrollToFirst(pos);
                            notifyRowScroll();
                        }
                    });
                });
            });
        } else {
            if ((pos != -1) && pos < getItemCount()) {
                scrollToFirst(pos);
                notifyRowScroll();
            }
        }
    }

    public interface OnPullDownRefresh {
        /**
         * top is true only when the first item is fully visible.
         */
        void onRefresh(boolean top);
    }

    public interface OnLoadMore {
        /**
         * The callback's Integer must be at least 0 for the pending scroll to run.
         */
        void onLoad(boolean bottom, Callback<Integer> callback);
    }

}
