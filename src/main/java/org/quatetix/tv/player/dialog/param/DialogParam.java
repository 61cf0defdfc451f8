/*
 * Base for all dialog parameter objects: an optional background drawable, a full-screen flag, and
 * ok and cancel callbacks. Subclasses set fullScreen in their constructors and add their own
 * fields.
 */
package org.quatetix.tv.player.dialog.param;

import org.quatetix.tv.player.R;

public class DialogParam {

    private Integer backgroundResId;

    /**
     * False unless a subclass constructor or setFullScreen turns it on.
     */
    private boolean fullScreen;

    private Runnable okCallback;

    private Runnable cancelCallback;

    /**
     * The generic return is an unchecked cast to whatever type the caller assigns. For example,
     * ConfirmParam p = new ConfirmParam().useSubBg() compiles and works, but assigning it to an
     * unrelated subclass fails with ClassCastException at runtime.
     */
    public <D extends DialogParam> D backgroundResId(Integer backgroundResId) {
        this.backgroundResId = backgroundResId;
        return (D) this;
    }

    /**
     * Shorthand for backgroundResId with the sub dialog background drawable.
     */
    public <D extends DialogParam> D useSubBg() {
        return backgroundResId(R.drawable.default_dialog_sub_bg);
    }

    public Integer getBackgroundResId() {
        return backgroundResId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public Runnable getOkCallback() {
        return okCallback;
    }

    public <P extends  DialogParam> P setOkCallback(Runnable okCallback) {
        this.okCallback = okCallback;
        return (P) this;
    }

    public Runnable getCancelCallback() {
        return cancelCallback;
    }

    public <P extends DialogParam> P setCancelCallback(Runnable cancelCallback) {
        this.cancelCallback = cancelCallback;
        return (P) this;
    }
}
