/*
 * Drives D-pad focus inside a ViewGroup. It tracks which child holds focus and picks the first
 * focus target when focus enters the group. It maps direction keys to the next child, either along
 * a set orientation or across a grid with a given column count. currentIndex is the shared state:
 * lookups that find a child store its index through setCurrentIndex, which ignores negatives, so
 * the last good index survives failed searches. requestFocus tries that remembered child first,
 * and requestReset clears it so the next entry starts from the first focusable child.
 */
package org.quatetix.tv.player.support;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.quatetix.tv.player.utils.EventKeys;
import org.quatetix.tv.player.utils.Views;
import org.quatetix.tv.support.type.Orientation;

public class GroupViewKeyHandler<V extends ViewGroup> extends DefaultKeyHandler<V> {
    /**
     * Index of the last child known to hold focus, or -1 before one is found. Within this class
     * only requestReset sets it back to -1, since setCurrentIndex drops negative values.
     */
    protected int currentIndex = -1;
    /**
     * Key code that, pressed across the orientation axis on a child whose focusability is
     * before-descendants, moves focus into that child's descendants; 0 turns this off.
     */
    private int deepChildKey;
    /**
     * HORIZONTAL or VERTICAL chooses which key pair steps between children in getNavigateView;
     * with neither, no key steps between children here.
     */
    private Orientation orientation;

    public GroupViewKeyHandler(V view) {
        this(view, null);
    }

    public GroupViewKeyHandler(V view, Orientation orientation) {
        super(view);
        this.orientation = orientation;
    }

    /**
     * Negative indices are ignored, so a failed search (-1) or the group marker (-9) never
     * overwrites the remembered child. Returns this, cast to the caller's handler type, for
     * chaining.
     */
    public <H extends GroupViewKeyHandler<V>> H setCurrentIndex(int currentIndex) {
        if (currentIndex >= 0)
            this.currentIndex = currentIndex;
        return (H) this;
    }

    @Override
    public int getCurrentFocusedAt() {
        return Views.getCurrentChildFocusedAt((ViewGroup) getView());
    }

    @Override
    public View getCurrentFocusedView() {
        // The group itself holding focus takes precedence over any child.
        if (((ViewGroup) getView()).isFocused())
            return getView();
        int find = getCurrentFocusedAt();
        // Also records the found index as currentIndex before fetching the child.
        return setCurrentIndex(find).getChildAt(find);
    }

    @Override
    public boolean isFocused() {
        if (((ViewGroup) getView()).isFocused()) {
            return true;
        }
        int find = getCurrentFocusedAt();
        // Side effect: the focused child's index is remembered, so a later requestFocus returns to
        // it.
        setCurrentIndex(find);
        return find >= 0;
    }

    @Override
    public boolean isFocusable() {
        ViewGroup view = ((ViewGroup) getView());
        if (!Views.isVisible(view)) {
            return false;
        }
        // Each descendant-focusability mode decides whether children count. After-descendants also
        // needs at least one child. Before-descendants and the fallback accept the group or any
        // focusable child. Block-descendants looks only at the group.
        int descendantFocusability = view.getDescendantFocusability();
        if (descendantFocusability == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            return view.getChildCount() > 0 && (Views.isViewFocusable(view) || Views.hasChildFocusable(view));
        }

        if (descendantFocusability == ViewGroup.FOCUS_BEFORE_DESCENDANTS) {
            return Views.isViewFocusable(view) || Views.hasChildFocusable(view);
        }

        if (descendantFocusability == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            return Views.isViewFocusable(view);
        }
        return Views.isViewFocusable(view) || Views.hasChildFocusable(view);
    }

    @Override
    public boolean requestFocus(KeyEvent e) {

        // Order of choice: the remembered child's focusable descendant; else, when nothing is
        // remembered and firstFocusSelected is set, the group's selected child; else the first
        // focusable child searched from 0; else the group itself.
        View current = getChildAt(currentIndex);

        if (current != null) {
            // If the remembered child has no focusable descendant, control falls through to the
            // search from index 0.
            View focusView = Views.getDescendantFocusableView(current, true);
            if (focusView != null) {
                return Views.requestFocus(focusView);
            }
        } else if (firstFocusSelected) {
            int select = Views.getSelectedAt(((ViewGroup) getView()));
            if (select != -1) {
                View child = ((ViewGroup) getView()).getChildAt(select);
                return Views.requestFocus(child);
            }
        }

        int find = Views.nextFocusableViewAt(0, ((ViewGroup) getView()));
        // Stores a hit; -1 and -9 leave the remembered index as it was.
        setCurrentIndex(find);

        if (find >= 0) {
            return requestFocus(getChildAt(find), e);
        } else if (find == -9) {
            // -9 stands for the group view itself
            if (Views.isViewFocusable(getView())) {
                return requestFocus(getView(), e);
            }
        }

        return false;
    }

    @Override
    protected boolean requestFocus(View methodView, KeyEvent event) {
        // Every focus request made through this handler is redirected to
        // Views.getDescendantFocusableView of the chosen view before the base handler acts.
        return super.requestFocus(Views.getDescendantFocusableView(methodView, true), event);
    }

    @Override
    public boolean requestReset(KeyEvent keyEvent, boolean focused) {
        // Forgets the remembered child so the next requestFocus searches from index 0. With
        // focused false it only resets and reports success.
        currentIndex = -1;
        if (focused) {
            return requestFocus(keyEvent);
        }
        return true;
    }

    @Override
    protected View getNavigateView(KeyEvent e, View current) {

        // No move within the group when the group itself holds focus or it has no children.
        if (getView() == current || ((ViewGroup) getView()).getChildCount() == 0) {
            return null;
        }

        // Example, horizontal, focus inside child 2 of 5: LEFT tries index 1 and searches
        // backwards for a focusable child, and RIGHT tries 3 and searches forwards.
        int find = getCurrentFocusViewIndex(current);

        if (find >= 0) {
            if (isHorizontalOrientation()) {
                if (EventKeys.isLeft(e.getKeyCode())) {
                    find--;
                    find = Views.prevFocusableViewAt(find, ((ViewGroup) getView()));
                } else if (EventKeys.isRight(e.getKeyCode())) {
                    find++;
                    find = Views.nextFocusableViewAt(find, ((ViewGroup) getView()));
                } else {
                    View child = getChildAt(find);
                    // A cross-axis key (UP/DOWN here) only acts when deepChildKey is set and the
                    // child focuses before its descendants. Pressing deepChildKey while the child
                    // itself is focused enters its descendant. Any cross-axis key pressed from
                    // inside a descendant returns focus to the child.
                    if (deepChildKey != 0 && EventKeys.isDownOrUp(e)) {
                        if (Views.isFocus_before_descendants(child)) {
                            if (child == current && e.getKeyCode() == deepChildKey) {
                                View desc = Views.getDescendantFocusableView(child, false);
                                if (desc != null) {
                                    return desc;
                                }
                            } else if (child != current) {
                                return child;
                            }
                        }
                    }
                    // Any other key, or a cross-axis key that did not qualify, gives no move.
                    find = -1;
                }
            } else if (isVerticalOrientation()) {
                if (EventKeys.isUp(e.getKeyCode())) {
                    find--;
                    find = Views.prevFocusableViewAt(find, ((ViewGroup) getView()));
                } else if (EventKeys.isDown(e.getKeyCode())) {
                    find++;
                    find = Views.nextFocusableViewAt(find, ((ViewGroup) getView()));
                } else {
                    View child = getChildAt(find);
                    // Mirror of the horizontal branch with the axes swapped: LEFT/RIGHT are the
                    // cross-axis keys here.
                    if (deepChildKey != 0 && EventKeys.isLeftOrRight(e)) {
                        if (Views.isFocus_before_descendants(child)) {
                            if (child == current && e.getKeyCode() == deepChildKey) {
                                View desc = Views.getDescendantFocusableView(child, false);
                                if (desc != null) {
                                    return desc;
                                }
                            } else if (child != current) {
                                return child;
                            }
                        }
                    }
                    find = -1;
                }
            } else {
                // Without an orientation, no key moves focus.
                find = -1;
            }
        }

        return setCurrentIndex(find).getChildAt(find);
    }

    /**
     * Treats children as a row-major grid with column children per row; explicit nextFocus ids on
     * the current view win first. Example with column 4 and 10 children: UP from index 5 goes to
     * 1, and DOWN from 9 returns null because 9 is the last child. DOWN from 7 (row 1, last row
     * 9/4=2) gives 11, clamped to 9. RIGHT at 3 returns null when right handlers exist, since
     * (3+1)%4==0 ends the row.
     */
    protected View getGridNavigateView(KeyEvent e, View current, int column) {
        View next = getByNextFocusId(e, current);
        if (next != null) {
            // indexOfChild gives -1 for a view that is not a direct child, which setCurrentIndex
            // then ignores.
            setCurrentIndex(((ViewGroup) getView()).indexOfChild(next));
            return next;
        }

        int find = getCurrentFocusViewIndex(current);

        if (EventKeys.isRight(e.getKeyCode())) {
            if (find >= 0 && hasRightHandlers() && (find + 1) % column == 0) {
                return null;
            }
            find++;
            find = Views.nextFocusableChildViewIn(find, ((ViewGroup) getView()));
        } else if (EventKeys.isLeft(e.getKeyCode())) {
            if (find >= 0 && hasLeftHandlers() && find % column == 0) {
                return null;
            }
            find--;
            find = Views.prevFocusableChildViewIn(find, ((ViewGroup) getView()));
        } else if (EventKeys.isUp(e.getKeyCode())) {
            // The top row, and an unknown position (-1), have nothing above.
            if (find < column) {
                return null;
            }
            find -= column;
            find = Views.prevFocusableChildViewIn(find, ((ViewGroup) getView()));
        } else if (EventKeys.isDown(e.getKeyCode())) {
            if (find == getChildCount() - 1) {
                return null;
            }
            int row = atRow(getChildCount() - 1, column);
            int childRow = atRow(find, column);
            // No row below when already on the last row, even if that row is partial.
            if (row == childRow) {
                return null;
            }
            find += column;
            // A partial last row stays reachable: the target index is clamped to the last child.
            find = Views.nextFocusableChildViewIn(find >= getChildCount() ? getChildCount() - 1 : find, ((ViewGroup) getView()));
        }

        return setCurrentIndex(find).getChildAt(find);
    }

    private int atRow(int index, int column) {
        // Row of an index in a row-major grid, e.g. index 9 with 4 columns is row 2.
        return column >= 0 ? index / column : 0;
    }

    /**
     * Follows the current view's nextFocus id for the pressed direction, looked up within this
     * group. Null without a current view or for non-direction keys.
     */
    public View getByNextFocusId(KeyEvent e, View current) {
        if (current != null && EventKeys.isRight(e.getKeyCode())) {
            return ((ViewGroup) getView()).findViewById(current.getNextFocusRightId());
        }
        if (current != null && EventKeys.isLeft(e.getKeyCode())) {
            return ((ViewGroup) getView()).findViewById(current.getNextFocusLeftId());
        }
        if (current != null && EventKeys.isDown(e.getKeyCode())) {
            return ((ViewGroup) getView()).findViewById(current.getNextFocusDownId());
        }
        if (current != null && EventKeys.isUp(e.getKeyCode())) {
            return ((ViewGroup) getView()).findViewById(current.getNextFocusUpId());
        }
        return null;
    }

    /**
     * The remembered child is checked first. Otherwise this returns -9 when the group itself is
     * focused, or scans the children in order for the one containing current. It returns -1 when
     * current is null or not found.
     */
    protected int getCurrentFocusViewIndex(View current) {
        if (current == null) {
            return -1;
        }

        if (Views.isFocusIn(getChildAt(currentIndex), current)) {
            return currentIndex;
        }
        if (current == getView()) {
            return -9;
        }
        int count = ((ViewGroup) getView()).getChildCount();
        for (int i = 0; i < count; i++) {
            View child = ((ViewGroup) getView()).getChildAt(i);
            if (Views.isFocusIn(child, current)) {
                return i;
            }
        }

        return -1;
    }


    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isHorizontalOrientation() {
        return orientation == Orientation.HORIZONTAL;
    }

    public boolean isVerticalOrientation() {
        return orientation == Orientation.VERTICAL;
    }

    /**
     * Fluent setter; the new orientation applies from the next key.
     */
    public <H extends GroupViewKeyHandler<V>> H orientation(Orientation orientation) {
        this.orientation = orientation;
        return (H) this;
    }

    public <H extends GroupViewKeyHandler<V>> H deepChildKey(int deepChildKey) {
        this.deepChildKey = deepChildKey;
        return (H) this;
    }

    public int getChildCount() {
        return ((ViewGroup) getView()).getChildCount();
    }

    /**
     * Child lookups go through this method, so subclasses can substitute their own indexing.
     */
    public View getChildAt(int idx) {
        return Views.getChildAt(idx, ((ViewGroup) getView()));
    }
}
