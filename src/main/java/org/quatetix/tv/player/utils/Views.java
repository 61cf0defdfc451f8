/*
 * Static helpers that act on Android views passed in by the caller, with no state of their own.
 * They cover null-tolerant text, size, visibility and selection setters, ancestor and child
 * searches, and focus lookups that respect each ViewGroup's descendant focusability. The focus
 * helpers build on one another: isVisible walks the ancestors, isViewFocusable and
 * hasChildFocusable use it, and the next and previous lookups combine those and return a child
 * index or a negative code. The text-measuring helpers feed resizeFrom, which writes the measured
 * size into the children's layout params. The RecyclerView helpers work only with a
 * LinearLayoutManager, and scrollToIfNeed posts its check so that it runs after layout.
 */
package org.quatetix.tv.player.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;

import java.lang.reflect.Method;

import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.IF;

public class Views {

    /**
     * A null view is ignored, and a null value becomes an empty string so the old text never stays
     * behind.
     */
    public static void setText(TextView textView, CharSequence value) {
        if (textView != null) {
            textView.setText(value == null ? "" : value);
        }
    }

    /**
     * Sets the text and the visibility together; not visible means GONE, so the view also gives up
     * its layout space.
     */
    public static void setText(TextView textView, String text, boolean visible) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setSize(View view, int h, int v) {
        setSize(view, h, v, false);
    }

    /**
     * Only positive sizes are written, so 0 or a negative value (including the MATCH_PARENT and
     * WRAP_CONTENT constants) leaves that dimension as it was. With ignorePadding the padding is
     * subtracted and the result is clamped at 0: h=100 with 8 px left and 8 px right padding gives
     * width 84, while h=10 with the same padding gives 0. Only the LayoutParams object changes, so
     * the new size shows on the next layout pass.
     */
    public static void setSize(View view, int h, int v, boolean ignorePadding) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                if (h > 0) {
                    params.width = ignorePadding ?
                            Math.max(0, h - view.getPaddingLeft() - view.getPaddingRight()) : h;
                }
                if (v > 0) {
                    params.height = ignorePadding ?
                            Math.max(0, v - view.getPaddingTop() - view.getPaddingBottom()) : v;
                }
            }
        }
    }

    /**
     * True only if the view and every View ancestor are VISIBLE. The walk stops at the first
     * parent that is not a View, such as the window root. A view with no parent still counts as
     * visible when its own flag is VISIBLE.
     */
    public static boolean isVisible(View view) {
        boolean res = false;
        if (view != null) {
            res = true;
            View temp = view;
            while (temp != null) {
                if (temp.getVisibility() != View.VISIBLE) {
                    res = false;
                    break;
                }
                ViewParent parent = temp.getParent();
                if (parent instanceof View) {
                    temp = (View) parent;
                } else {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Needs the whole ancestor chain to be visible (through isVisible) and at least one focus flag
     * set on the view itself.
     */
    public static boolean isViewFocusable(View view) {
        if (view != null && isVisible(view)) {
            return (view.isFocusable() || view.isFocusableInTouchMode());
        }
        return false;
    }

    /**
     * Depth-first search for any VISIBLE descendant that has a focus flag; hidden children and
     * their subtrees are skipped. The descendant focusability of the child groups is not
     * consulted, so a child group that blocks its descendants still reports a focusable
     * grandchild.
     */
    public static boolean hasChildFocusable(ViewGroup parent) {
        if (parent != null && isVisible(parent)) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                if (child.isFocusable() || child.isFocusableInTouchMode()) {
                    return true;
                } else if (child instanceof ViewGroup && hasChildFocusable(((ViewGroup) child))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false without asking again when the view already holds focus, so the click sound
     * plays only when focus actually moves. An exception from the request is logged and reported
     * as false.
     */
    public static boolean requestFocus(View view) {
        boolean res = false;
        try {
            if (view != null && !view.isFocused()) {
                res = view.requestFocus();
                if (res) {
                    view.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
        } catch (Exception e) {
            XLog.e("RequestFocus exception", e);
        }
        return res;
    }

    /**
     * True when the view or any of its View ancestors is an instance of cls; the recursion ends at
     * the first parent that is not a View.
     */
    public static boolean isFocusIn(Class cls, View view) {
        if (cls != null && view != null) {
            if (cls.isInstance(view)) {
                return true;
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    return isFocusIn(cls, (View) parent);
                }
            }
        }
        return false;
    }

    /**
     * True when what is where itself or one of where's View ancestors, meaning where lies inside
     * what.
     */
    public static boolean isFocusIn(View what, View where) {
        if (what != null && where != null) {
            if (what == where) {
                return true;
            } else {
                ViewParent parent = where.getParent();
                if (parent instanceof View) {
                    return isFocusIn(what, (View) parent);
                }
            }
        }
        return false;
    }

    /**
     * Bounds-checked lookup: a null parent or an index outside 0..count-1 gives null instead of an
     * exception.
     */
    public static View getChildAt(int index, ViewGroup parent) {
        if (parent != null && index >= 0 && index < parent.getChildCount()) {
            return parent.getChildAt(index);
        }
        return null;
    }

    public static View getChildAt(int index, ViewGroup parent, View defaultChild) {
        if (parent != null && index >= 0 && index < parent.getChildCount()) {
            return parent.getChildAt(index);
        }
        return defaultChild;
    }

    public static int getChildCount(ViewGroup parent) {
        if (parent != null) {
            return parent.getChildCount();
        }
        return 0;
    }

    /**
     * Returns the direct child of parent that either is view or contains it. Each child is
     * compared with view and then with each of view's ancestors. Returns null when view is not
     * under parent.
     */
    public static View getChildView(View view, ViewGroup parent) {
        if (view == null || parent == null) {
            return null;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child == view) {
                return child;
            }
            ViewParent temp = view.getParent();
            while (temp != null && temp instanceof View) {
                if (temp == child) {
                    return child;
                }
                temp = temp.getParent();
            }
        }
        return null;
    }

    /**
     * Index form of the same search. A first pass looks for view as a direct child; only if that
     * fails does a second pass find the child that is one of view's ancestors. Returns -1 for null
     * input or when nothing matches.
     */
    public static int getChildViewAt(View view, ViewGroup parent) {
        if (view == null || parent == null) {
            return -1;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            if (parent.getChildAt(i) == view) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            ViewParent temp = view.getParent();
            while (temp != null && temp instanceof View) {
                if (temp == child) {
                    return i;
                }
                temp = temp.getParent();
            }
        }
        return -1;
    }

    /**
     * getLocalVisibleRect fills rect with the part of the view that its ancestors do not clip, in
     * the view's own coordinates. Any clipping makes the rect narrower or shorter than the view,
     * so the comparison fails. Only the view's own visibility flag is checked, not its ancestors'.
     */
    public static boolean isFullVisibleOnScreen(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            final Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            return (rect.right - rect.left) >= view.getWidth()
                    && (rect.bottom - rect.top) >= view.getHeight();
        }
        return false;
    }

    /**
     * Scans forward from index (a negative index is treated as 0) for a child that is focusable
     * itself or has a focusable descendant. A null parent has count 0 and gives -1.
     */
    public static int nextFocusableChildViewIn(int index, ViewGroup parent) {
        int count = getChildCount(parent);
        for (int i = Math.max(0, index); i < count; i++) {
            View child = parent.getChildAt(i);
            if (isViewFocusable(child)
                    || (child instanceof ViewGroup && hasChildFocusable(((ViewGroup) child)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Backward counterpart of nextFocusableChildViewIn, scanning from index down to child 0.
     */
    public static int prevFocusableChildViewIn(int index, ViewGroup parent) {
        for (int i = Math.min(index, getChildCount(parent)); i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (isViewFocusable(child)
                    || (child instanceof ViewGroup && hasChildFocusable(((ViewGroup) child)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Return codes: -1 when parent itself holds focus, -2 when it has no children, and -3 when no
     * child or descendant holds focus. Otherwise it returns the index of the direct child that
     * contains the focused view. A nested group counts when the recursive call returns an index of
     * its own, so focus several levels down still maps to the top-level child that contains it.
     */
    public static int getCurrentChildFocusedAt(ViewGroup parent) {
        if (parent.isFocused()) {
            return -1;
        }
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return -2;
        }
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child.isFocused()) {
                return i;
            } else if (child instanceof ViewGroup
                    && ((ViewGroup) child).getChildCount() > 0
                    && getCurrentChildFocusedAt(((ViewGroup) child)) >= 0) {
                return i;
            }
        }
        return -3;
    }

    /**
     * True only for a ViewGroup whose descendant focusability is FOCUS_BEFORE_DESCENDANTS; a plain
     * view gives false.
     */
    public static boolean isFocus_before_descendants(View v) {
        if (v instanceof ViewGroup) {
            return ((ViewGroup) v).getDescendantFocusability()
                    == ViewGroup.FOCUS_BEFORE_DESCENDANTS;
        }
        return false;
    }

    /**
     * Picks the next focus target according to parent's descendant focusability. It returns a
     * child index when a child qualifies, -9 when the parent itself is focusable and is chosen
     * instead, and -1 when nothing qualifies. With AFTER, children are tried first and the parent
     * only as a fallback. With BEFORE, a focusable parent wins over its children. With BLOCK,
     * children are never considered.
     */
    public static int nextFocusableViewAt(int index, ViewGroup parent) {
        if (parent == null) {
            return -1;
        }
        switch (parent.getDescendantFocusability()) {
            case ViewGroup.FOCUS_AFTER_DESCENDANTS: {
                int i = nextFocusableChildViewIn(index, parent);
                if (i >= 0) {
                    return i;
                } else if (isViewFocusable(parent)) {
                    return -9;
                } else {
                    return -1;
                }
            }
            case ViewGroup.FOCUS_BEFORE_DESCENDANTS: {
                return !isViewFocusable(parent) ? nextFocusableChildViewIn(index, parent) : -9;
            }
            case ViewGroup.FOCUS_BLOCK_DESCENDANTS: {
                return isViewFocusable(parent) ? -9 : -1;
            }
        }
        // Reached only when the mode matches none of the three constants; the children are then
        // searched as usual.
        return nextFocusableChildViewIn(index, parent);
    }

    /**
     * Backward version of nextFocusableViewAt with the same codes. Under FOCUS_AFTER_DESCENDANTS a
     * focusable parent is not offered as a fallback, so it gives -1 rather than -9 when no child
     * qualifies.
     */
    public static int prevFocusableViewAt(int index, ViewGroup parent) {
        switch (parent.getDescendantFocusability()) {
            case ViewGroup.FOCUS_AFTER_DESCENDANTS: {
                return prevFocusableChildViewIn(index, parent);
            }
            case ViewGroup.FOCUS_BEFORE_DESCENDANTS: {
                return !isViewFocusable(parent) ? prevFocusableChildViewIn(index, parent) : -9;
            }
            case ViewGroup.FOCUS_BLOCK_DESCENDANTS: {
                return !isViewFocusable(parent) ? -1 : -9;
            }
        }
        return prevFocusableChildViewIn(index, parent);
    }

    /**
     * Depth-first search for the first view that could take focus, following each group's
     * descendant focusability. AFTER looks through the children before the group itself, BEFORE
     * returns the group first, and BLOCK returns only the group. Passing false for
     * whenParentAvaliable lets a BEFORE group skip itself at the top level so the search reaches
     * its children. Every recursive call passes true, so nested groups are judged normally.
     */
    public static View getDescendantFocusableView(View view, boolean whenParentAvaliable) {
        if (!(view instanceof ViewGroup)) {
            return isViewFocusable(view) ? view : null;
        }
        ViewGroup parent = (ViewGroup) view;
        switch (parent.getDescendantFocusability()) {
            case ViewGroup.FOCUS_AFTER_DESCENDANTS: {
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View desc = getDescendantFocusableView(parent.getChildAt(i), true);
                    if (desc != null) {
                        return desc;
                    }
                }
                if (isViewFocusable(parent)) {
                    return parent;
                } else {
                    return null;
                }
            }
            case ViewGroup.FOCUS_BEFORE_DESCENDANTS: {
                if (whenParentAvaliable && isViewFocusable(parent)) {
                    return parent;
                }
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View desc = getDescendantFocusableView(parent.getChildAt(i), true);
                    if (desc != null) {
                        return desc;
                    }
                }
                return null;
            }
            case ViewGroup.FOCUS_BLOCK_DESCENDANTS: {
                return isViewFocusable(parent) ? parent : null;
            }
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View desc = getDescendantFocusableView(parent.getChildAt(i), true);
            if (desc != null) {
                return desc;
            }
        }
        return null;
    }

    /**
     * Width of the text in pixels, measured with a new default Paint at the given size, so the
     * TextView's typeface and other paint settings are not applied. Empty or null text gives 0.
     */
    public static float getTextWidth(String text, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Paint FontPaint = new Paint();
        FontPaint.setTextSize(textSize);
        return FontPaint.measureText(text);
    }

    /**
     * The height is descent minus ascent of the default font at textSize; the text itself does not
     * affect the result.
     */
    public static float getTextHeight(String text, float textSize) {
        Paint FontPaint = new Paint();
        FontPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = FontPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * Uses the laid-out height when there is one. Before layout (height 0) it estimates one line
     * from the view's own paint as bottom minus top plus leading, plus the vertical padding.
     */
    public static int getTextHeight(TextView textView) {
        if (textView.getHeight() > 0) {
            return textView.getHeight();
        }
        Paint FontPaint = textView.getPaint();
        Paint.FontMetrics metrics = FontPaint.getFontMetrics();
        return (int) (metrics.bottom - metrics.top + metrics.leading
                + textView.getPaddingTop() + textView.getPaddingBottom());
    }

    /**
     * Same approach for width: the laid-out width if there is one, otherwise the measured text
     * plus the horizontal padding.
     */
    public static int getTextWidth(TextView textView) {
        if (textView.getWidth() > 0) {
            return textView.getWidth();
        }
        Paint FontPaint = textView.getPaint();
        return (int) FontPaint.measureText(textView.getText().toString())
                + textView.getPaddingLeft() + textView.getPaddingRight();
    }

    public static int[] resizeFrom(TextView textView, ViewGroup parent) {
        return resizeFrom(textView, false, parent, null);
    }

    /**
     * Measures the TextView's text (or "1" when it has none) with the default-paint helpers and
     * adds the view's padding. It then writes that width and height into the LayoutParams of every
     * child of parent except skippedView. Example: text measuring 40x20 px with 4 px padding on
     * each side gives {48, 28}. Null input returns {0, 0} and changes nothing.
     */
    public static int[] resizeFrom(TextView textView, boolean resetPadding,
                                   ViewGroup parent, View skippedView) {
        if (textView == null || parent == null) {
            return new int[2];
        }
        String sample = textView.getText() == null ? "1" : textView.getText().toString();
        int width = (int) getTextWidth(sample, textView.getTextSize())
                + textView.getPaddingLeft() + textView.getPaddingRight();
        int height = (int) getTextHeight(sample, textView.getTextSize())
                + textView.getPaddingBottom() + textView.getPaddingTop();
        {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (child != skippedView) {
                    if (resetPadding) {
                        child.setPadding(0, 0, 0, 0);
                    }
                    ViewGroup.LayoutParams lps = child.getLayoutParams();
                    lps.height = height;
                    lps.width = width;
                }
            }
        }
        return new int[]{width, height};
    }

    /**
     * Applies one fixed size to every child, optionally clearing the padding first and blanking
     * the text of TextView children.
     */
    public static void resizeFrom(int width, int height, boolean resetPadding,
                                  boolean resetText, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (resetPadding) {
                child.setPadding(0, 0, 0, 0);
            }
            if (resetText && child instanceof TextView) {
                ((TextView) child).setText("");
            }
            ViewGroup.LayoutParams lps = child.getLayoutParams();
            lps.width = width;
            lps.height = height;
        }
    }

    /**
     * Converts dp to pixels through the display density: 10 dp at density 2.0 gives 20 px.
     */
    public static float toPixels(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Built with WRAP_CONTENT and then overwritten, so the given width and height decide the size;
     * these may themselves be the MATCH_PARENT or WRAP_CONTENT constants. The weight stays 0.
     */
    public static LinearLayout.LayoutParams createLinearLayoutParams(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.height = height;
        params.width = width;
        return params;
    }

    /**
     * If current was not selected, it becomes selected and other is deselected; if it was
     * selected, the reverse happens. A null current yields false, but setSelected then does
     * nothing because it needs both views.
     */
    public static void toggleSelected(View current, View other) {
        Views.setSelected(current != null && !current.isSelected(), current, other);
    }

    /**
     * Moves the selection one step around the ring 1, 2, 3, 1. When none is selected, only view1
     * is set and the other two are left as they are. All three views must be non-null.
     */
    public static void toggleSelected(View view1, View view2, View view3) {
        if (view1.isSelected()) {
            view1.setSelected(false);
            view2.setSelected(true);
            view3.setSelected(false);
        } else if (view2.isSelected()) {
            view1.setSelected(false);
            view2.setSelected(false);
            view3.setSelected(true);
        } else if (view3.isSelected()) {
            view1.setSelected(true);
            view2.setSelected(false);
            view3.setSelected(false);
        } else {
            view1.setSelected(true);
        }
    }

    /**
     * Exclusive selection between two views; nothing changes unless both are given.
     */
    public static void setSelected(boolean selected, View first, View second) {
        if (first != null && second != null) {
            first.setSelected(selected);
            second.setSelected(!selected);
        }
    }

    /**
     * view1 takes the selected value and the other two take its opposite; each null view is
     * skipped.
     */
    public static void setSelected(boolean selected, View view1, View view2, View view3) {
        if (view1 != null) {
            view1.setSelected(selected);
        }
        if (view2 != null) {
            view2.setSelected(!selected);
        }
        if (view3 != null) {
            view3.setSelected(!selected);
        }
    }

    /**
     * Clears the selected state of direct children only; deeper descendants keep theirs.
     */
    public static void clearSelected(ViewGroup parent) {
        int childCount = getChildCount(parent);
        for (int i = 0; i < childCount; i++) {
            parent.getChildAt(i).setSelected(false);
        }
    }

    /**
     * With checkFocusIn, nothing happens unless parent is view or one of view's ancestors.
     * Clearing comes first so that, when view is a direct child, it ends up as the only selected
     * child.
     */
    public static void setSelectedAndClearOthers(View view, ViewGroup parent, boolean checkFocusIn) {
        if (checkFocusIn && !Views.isFocusIn(parent, view)) {
            return;
        }
        Views.clearSelected(parent);
        if (view != null) {
            view.setSelected(true);
        }
    }

    /**
     * Flips the visibility based on isVisible, which also checks the ancestors. A VISIBLE view
     * under a hidden parent therefore counts as hidden and is set VISIBLE again, which changes
     * nothing on screen.
     */
    public static void toggleVisible(View view) {
        if (view != null) {
            Views.setVisible(!Views.isVisible(view), view);
        }
    }

    /**
     * Shows exactly one of the two views: first ends opposite to what isVisible reported for it,
     * and second ends opposite to first.
     */
    public static void toggleVisible(View first, View second) {
        if (first != null && second != null) {
            Views.setVisible(!Views.isVisible(first), first, second);
        }
    }

    public static void setVisible(boolean visible, View view) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hiding uses GONE, so the hidden view's space is released; nothing changes unless both views
     * are given.
     */
    public static void setVisible(boolean visible, View first, View second) {
        if (first != null && second != null) {
            first.setVisibility(visible ? View.VISIBLE : View.GONE);
            second.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows v1 and hides v2 and v3 with GONE; each null view is skipped.
     */
    public static void firstVisibility(View v1, View v2, View v3) {
        setVisible(true, v1);
        setVisible(false, v2);
        setVisible(false, v3);
    }

    /**
     * Returns the tag only when its class is cls or a subtype of it, otherwise null, so the caller
     * never receives a tag of another type. cls must be non-null whenever the view has a tag.
     */
    public static <T> T getTag(View view, Class<T> cls) {
        Object result = null;
        Object tag = (view == null ? null : view.getTag());
        if (tag != null && cls.isAssignableFrom(tag.getClass())) {
            result = tag;
        }
        return (T) result;
    }

    /**
     * Returns the nearest of view and its View ancestors whose tag is an instance of cls. Returns
     * null when the walk reaches a parent that is not a View before finding one.
     */
    public static View findByTag(View view, Class cls) {
        if (view != null && cls != null) {
            if (view.getTag() != null && cls.isInstance(view.getTag())) {
                return view;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                while (!((((View) parent).getTag() != null && cls.isInstance(((View) parent).getTag())))) {
                    parent = parent.getParent();
                    if (!(parent instanceof View)) {
                        return null;
                    }
                }
                return ((View) parent);
            }
        }
        return null;
    }

    /**
     * Gives the same index as getChildViewAt for a direct child or a descendant, but checks each
     * child in a single pass.
     */
    public static int getChildIndex(View view, ViewGroup parent) {
        if (view == null || parent == null) {
            return -1;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child == view) {
                return i;
            }
            ViewParent temp = view.getParent();
            while (temp != null && temp instanceof View) {
                if (temp == child) {
                    return i;
                }
                temp = temp.getParent();
            }
        }
        return -1;
    }

    /**
     * Focusable and focusable-in-touch-mode are always set to the same value; clickable is set
     * separately.
     */
    public static void setFocusable(View view, boolean focusable, boolean clickable) {
        if (view != null) {
            view.setFocusable(focusable);
            view.setFocusableInTouchMode(focusable);
            view.setClickable(clickable);
        }
    }

    /**
     * Applies setFocusable(false) to view and to every view in its subtree, giving each the same
     * clickable flag.
     */
    public static void disableAllFocusable(View view, boolean clickable) {
        if (view != null) {
            setFocusable(view, false, clickable);
            if (view instanceof ViewGroup) {
                int count;
                ViewGroup parent = (ViewGroup) view;
                count = getChildCount(parent);
                for (int i = 0; i < count; i++) {
                    disableAllFocusable(parent.getChildAt(i), clickable);
                }
            }
        }
    }

    /**
     * Flips the case of every key whose label is a single ASCII letter and leaves all other keys
     * alone. The shift key takes shortTitle if the first letter found was upper case (and is now
     * lowered), and longTitle if it was lower case (and is now raised). doneChange makes only that
     * first letter decide. With no letter keys, the shift label stays unchanged.
     */
    public static void shiftCaps(GridLayout container, TextView shiftKey, String shortTitle, String longTitle) {
        int count;
        count = container.getChildCount();
        boolean doneChange = false;
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                TextView keyView = (TextView) child;
                String label = keyView.getText().toString();
                if (label.length() == 1) {
                    char ch = label.charAt(0);
                    if (ch >= 'A' && ch <= 'Z') {
                        keyView.setText(Character.toString(Character.toLowerCase(ch)));
                        if (!doneChange) {
                            shiftKey.setText(shortTitle);
                            doneChange = true;
                        }
                    } else if (ch >= 'a' && ch <= 'z') {
                        keyView.setText(Character.toString(Character.toUpperCase(ch)));
                        if (!doneChange) {
                            shiftKey.setText(longTitle);
                            doneChange = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Index of the first selected direct child, or -1; a null group has no children and gives -1.
     */
    public static int getSelectedAt(ViewGroup highlighter) {
        int count = getChildCount(highlighter);
        for (int i = 0; i < count; i++) {
            View view = highlighter.getChildAt(i);
            if (view.isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks isFocused on direct children only, so focus held by a view nested inside a child
     * gives -1; getCurrentChildFocusedAt handles nesting.
     */
    public static int getFocusedAt(ViewGroup highlighter) {
        int count = getChildCount(highlighter);
        for (int i = 0; i < count; i++) {
            View view = highlighter.getChildAt(i);
            if (view.isFocused()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works with a LinearLayoutManager or any subclass of it; other layout managers give false. It
     * compares selected with the first and last adapter positions that are completely on screen.
     */
    public static boolean isCompletelyVisibleAt(int selected, RecyclerView list) {
        boolean isCompletelyVisible = false;
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
            int firstcom = layoutManager.findFirstCompletelyVisibleItemPosition();
            int lastcom = layoutManager.findLastCompletelyVisibleItemPosition();
            isCompletelyVisible = (selected >= firstcom && selected <= lastcom);
        }
        return isCompletelyVisible;
    }

    /**
     * Puts the item at position at the start of the list with zero offset; does nothing for other
     * layout managers.
     */
    public static void scrollToFirst(int position, RecyclerView list) {
        if (list.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Calls callback for each non-null direct child in order; a null parent means no calls.
     */
    public static void forEach(ViewGroup parent, Callback<View> callback) {
        int childCount = Views.getChildCount(parent);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null) {
                callback.doWith(child);
            }
        }
    }

    /**
     * Returns the first direct child accepted by rule, or null.
     */
    public static View find(ViewGroup parent, IF<View> rule) {
        int childCount = Views.getChildCount(parent);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null && rule.is(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Index form of find; returns -1 when no child matches.
     */
    public static int findAt(ViewGroup parent, IF<View> rule) {
        int childCount = Views.getChildCount(parent);
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child != null && rule.is(child)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This helper and the three after it return RecyclerView.NO_POSITION when the list is null or
     * its layout manager is not a LinearLayoutManager, so callers must handle a negative result.
     */
    public static int findFirstVisibleItemPosition(RecyclerView list) {
        RecyclerView.LayoutManager layoutManager = list == null ? null : list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    public static int findFirstCompletelyVisibleItemPosition(RecyclerView list) {
        RecyclerView.LayoutManager layoutManager = list == null ? null : list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    public static int findLastVisibleItemPosition(RecyclerView list) {
        RecyclerView.LayoutManager layoutManager = list == null ? null : list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    public static int findLastCompletelyVisibleItemPosition(RecyclerView list) {
        RecyclerView.LayoutManager layoutManager = list == null ? null : list.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        } else {
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * Posted so the check runs after pending layout, when the visible range reflects the current
     * data. If position lies outside the completely visible range, it is scrolled into view. It
     * goes to the top when it lies before the range or when only one item fits; otherwise the list
     * starts half a range earlier so it lands near the middle. Example: items 10..16 visible and
     * position 20 give counts 6, so item 17 goes to the top; position 3 goes straight to the top.
     */
    public static void scrollToIfNeed(int position, RecyclerView list) {
        if (list != null && position >= 0) {
            list.post(() -> {
                int firstcom = Views.findFirstCompletelyVisibleItemPosition(list);
                int lastcom = Views.findLastCompletelyVisibleItemPosition(list);
                // A negative firstcom means no item is completely visible or there is no layout
                // yet, and then no scroll is attempted.
                if (firstcom >= 0 && firstcom <= lastcom) {
                    if (firstcom > position || position > lastcom) {
                        int counts = lastcom - firstcom;
                        if (counts == 0 || position <= firstcom) {
                            Views.scrollToFirst(position, list);
                        } else {
                            Views.scrollToFirst(Math.max(position - (counts / 2), 0), list);
                        }
                    }
                }
            });
        }
    }

    /**
     * Before the first layout, getLayout is null and the result is false. Otherwise it is true
     * when any line has ellipsized characters.
     */
    public static boolean isTextEllipsized(TextView view) {
        boolean isEllipsized = false;
        android.text.Layout layout = view.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                if (layout.getEllipsisCount(i) > 0) {
                    isEllipsized = true;
                    break;
                }
            }
        }
        return isEllipsized;
    }

    /**
     * Returns the text index where the ellipsis begins on the first ellipsized line, or -1 when
     * the view is null, not laid out, empty or not ellipsized. With w3 > 0 the index moves further
     * back until the removed text is at least w3 plus the width of "..." wide.
     */
    public static int getEllipsisPosition(TextView view, int w3) {
        int index = -1;
        android.text.Layout layout = view == null ? null : view.getLayout();
        if (layout != null) {
            CharSequence text;
            text = view.getText();
            if (text != null && text.length() > 0) {
                int lineCount = layout.getLineCount();
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getEllipsisCount(i) > 0) {
                        int start = layout.getLineStart(i);
                        // getEllipsisStart is relative to the line, so the line start is added to
                        // get an index into the whole text.
                        int end = layout.getEllipsisStart(i) + start;
                        if (w3 > 0 && end > 1) {
                            // The compound assignment truncates the float width back to int.
                            w3 += view.getPaint().measureText("...");
                            float firstW = view.getPaint().measureText(text, start, end);
                            for (end = end - 1; end >= start; end--) {
                                if (firstW - view
                                        .getPaint()
                                        .measureText(text, start, end) >= w3) {
                                    return end;
                                }
                            }
                        }
                        return end;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Looks up a public EditText method, inherited ones included, that takes one boolean. Any
     * failure is swallowed and reported as null.
     */
    private static Method getEditTextMethod(String name) {
        Method method = null;
        try {
            method = EditText.class.getMethod(name, boolean.class);
            if (method != null) {
                method.setAccessible(true);
            }
        } catch (Throwable e) {
        }
        return method;
    }

    public static void hideSoftInput(EditText editText) {
        if (editText != null) {
            try {
                // Tries setShowSoftInputOnFocus and falls back to setSoftInputShownOnFocus when
                // that name is not found. Calling it with false stops the keyboard from opening
                // when the field gains focus, while the field can still take focus.
                Method method = getEditTextMethod("setShowSoftInputOnFocus");
                if (method == null) {
                    method = getEditTextMethod("setSoftInputShownOnFocus");
                }
                if (method != null) {
                    method.invoke(editText, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the listener on the view's tree observer only while the view is attached, so a view
     * taken out of a window that stays is not held and resized by it.
     */
    public static void onGlobalLayoutWhileAttached(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Registration happens in the attach callback, so if the view is already attached when
        // this is called, the listener is not added until the next attach. Each detach removes
        // what the attach added, so re-attaching does not register the listener twice.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }
}
