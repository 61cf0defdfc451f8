/*
 * Treats a fixed row or column of sibling views as a single focus unit. Arrow keys along the
 * orientation move focus between children and skip any that cannot take focus. Other keys, a move
 * past either end, and focus outside the group all give no target, so DefaultKeyHandler.onAction
 * passes the key on to the linked neighbour handlers. mCurrentIndex holds the last child reached
 * through this handler, so that focus coming back into the group lands there; requestReset clears
 * it.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.type.Orientation;

public class ComposeKeyHandler extends DefaultKeyHandler<View> {
    private List<View> child_list;
    private int mCurrentIndex = -1;
    private Orientation mOrientation;


    public ComposeKeyHandler(Orientation orientation, View... views) {
        // The first argument becomes the base view of DefaultKeyHandler. Null entries are dropped
        // from child_list, so indexes count only the non-null views.
        super(views[0]);
        this.child_list = new ArrayList<>();
        this.mOrientation = orientation;
        int len = views == null ? 0 : views.length;
        for (int i = 0; i < len; i++) {
            View view = views[i];
            if (view != null) {
                this.child_list.add(view);
            }
        }
    }

    @Override
    public View getView() {
        // The parent of the first child stands for the whole group. Neighbour handlers read it for
        // their visibility and distance checks.
        return (View) child_list.get(0).getParent();
    }

    @Override
    public boolean requestFocus(KeyEvent event) {
        // Index -1 or an index out of range gives null here. In that case only child 0 is tried,
        // not the later children.
        View currentFocusView = getChildAt(mCurrentIndex);
        if (Views.isViewFocusable(currentFocusView)) {
            // Returns true once the focus request is posted. The focus itself moves later, from
            // the view's message queue.
            super.requestFocus(currentFocusView, event);
            return true;
        } else {
            View itemView = getChildAt(0);
            if (Views.isViewFocusable(itemView)) {
                mCurrentIndex = 0;
                super.requestFocus(itemView, event);
                return true;
            }
        }
        // Returns false when no child could take focus.
        return false;
    }

    @Override
    public boolean isFocused() {
        for (int index = 0, end = child_list.size(); index < end; index++) {
            if (child_list.get(index).isFocused()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocusable() {
        for (int index = 0, end = child_list.size(); index < end; index++) {
            if (Views.isViewFocusable(child_list.get(index))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFocusedIn(View view) {
        // True when the given view is a child, or is within one as judged by Views.isFocusIn.
        return getCurrentFocusViewIndex(view) >= 0;
    }

    @Override
    public boolean requestReset(KeyEvent event, boolean requestFocus) {
        // Forgetting the remembered child makes the next requestFocus begin at child 0.
        mCurrentIndex = -1;
        if (requestFocus) {
            return requestFocus(event);
        } else {
            return true;
        }
    }

    @Override
    protected View getNavigateView(KeyEvent event, View focusView) {
        // This is -1 when focus is outside the group, and the whole block is then skipped.
        int currentFocusViewIndex = getCurrentFocusViewIndex(focusView);
        if (currentFocusViewIndex >= 0) {
            if (mOrientation == Orientation.HORIZONTAL) {
                if (EventKeys.isRight(event.getKeyCode())) {
                    // Example: horizontal, four children, focus on 1, child 2 not focusable. Right
                    // calls nextFocusable(2), which gives 3. Right from 3 calls nextFocusable(4),
                    // which gives -1, so the result is null and the move goes to the right-hand
                    // handlers.
                    currentFocusViewIndex = nextFocusable(currentFocusViewIndex + 1);
                } else if (EventKeys.isLeft(event.getKeyCode())) {
                    currentFocusViewIndex = provFocusable(currentFocusViewIndex - 1);
                } else {
                    currentFocusViewIndex = -1;
                }
            } else if (mOrientation == Orientation.VERTICAL) {
                if (EventKeys.isDown(event.getKeyCode())) {
                    currentFocusViewIndex = nextFocusable(currentFocusViewIndex + 1);
                } else if (EventKeys.isUp(event.getKeyCode())) {
                    currentFocusViewIndex = provFocusable(currentFocusViewIndex - 1);
                } else {
                    currentFocusViewIndex = -1;
                }
            } else {
                currentFocusViewIndex = -1;
            }
        }
        // Only a move to a real child updates the remembered index. Moves that fail leave it as it
        // was.
        if (currentFocusViewIndex >= 0 && currentFocusViewIndex < child_list.size()) {
            mCurrentIndex = currentFocusViewIndex;
        }
        return getChildAt(currentFocusViewIndex);
    }


    /**
     * Scans upward from index. A negative start is passed over by the next >= 0 check.
     */
    private int nextFocusable(int index) {
        for (int next = index, end = child_list.size(); next < end; next++) {
            if (next >= 0 && Views.isViewFocusable(child_list.get(next))) {
                return next;
            }
        }
        return -1;
    }

    /**
     * Scans downward from index. A start past the end is passed over by the next < end check, and
     * -1 means no child was found.
     */
    private int provFocusable(int index) {
        for (int next = index, end = child_list.size(); next >= 0; next--) {
            if (next < end && Views.isViewFocusable(child_list.get(next))) {
                return next;
            }
        }
        return -1;
    }

    private View getChildAt(int index) {
        if (index >= 0 && index < child_list.size()) {
            return child_list.get(index);
        }
        return null;
    }

    private int getCurrentFocusViewIndex(View focusView) {
        for (int index = 0; index < child_list.size(); index++) {
            if (Views.isFocusIn(child_list.get(index), focusView)) {
                return index;
            }
        }
        return -1;
    }
}
