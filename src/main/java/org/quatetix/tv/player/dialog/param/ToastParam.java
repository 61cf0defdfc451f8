/*
 * Parameters for a toast dialog. Title and content can each be given as a resource id or as text,
 * a success flag can be set, and the auto-close time defaults to 6 seconds and is capped at 180.
 * Three factories cover title and content together, title alone and content alone. Fields that are
 * left out stay null.
 */
package org.quatetix.tv.player.dialog.param;

public class ToastParam extends DialogParam {

    private Integer titleResId;

    private Integer contentResId;

    private String title;

    private CharSequence content;

    /**
     * Used as is unless autoCloseSecs is called. Only that method clamps the value.
     */
    private int autoCloseSecs = 6;

    /**
     * False by default and set only through success(boolean).
     */
    private boolean success;

    public static ToastParam make(String title, CharSequence content) {
        ToastParam param = new ToastParam();
        param.title = title;
        param.content = content;
        return param;
    }

    public static ToastParam makeTitle(String title) {
        ToastParam param = new ToastParam();
        param.title = title;
        return param;
    }

    /**
     * Keeps a CharSequence as given, which is one way to pass styled content. The chaining content
     * method accepts only String.
     */
    public static ToastParam makeContent(CharSequence content) {
        ToastParam param = new ToastParam();
        param.content = content;
        return param;
    }

    public ToastParam titleResId(Integer titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public ToastParam contentResId(Integer contentResId) {
        this.contentResId = contentResId;
        return this;
    }

    public ToastParam title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Accepts only String, while make, makeContent and setContent take any CharSequence.
     */
    public ToastParam content(String content) {
        this.content = content;
        return this;
    }

    public ToastParam autoCloseSecs(int autoCloseSecs) {
        // The sign is dropped and the result capped at 180. For example, -10 gives 10, 300 gives
        // 180 and 0 stays 0.
        this.autoCloseSecs = Math.min(Math.abs(autoCloseSecs), 180);
        return this;
    }

    public ToastParam success(boolean success) {
        this.success = success;
        return this;
    }

    public Integer getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(Integer titleResId) {
        this.titleResId = titleResId;
    }

    public Integer getContentResId() {
        return contentResId;
    }

    public void setContentResId(Integer contentResId) {
        this.contentResId = contentResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public int getAutoCloseSecs() {
        return autoCloseSecs;
    }

    public boolean isSuccess() {
        return success;
    }
}
