/*
 * Parameters for a confirm dialog. Title and content can each be given as a resource id or as
 * text, and autoCloseSecs is optional. Every field is nullable, and null means unset. Nothing here
 * decides whether a resource id or text wins when both are set.
 */
package org.quatetix.tv.player.dialog.param;

public class ConfirmParam extends DialogParam {

    private Integer titleResId;

    private Integer contentResId;

    private String title;

    private CharSequence content;

    /**
     * Null by default. Unlike ToastParam, any value is stored as given, with no default and no
     * upper bound.
     */
    private Integer autoCloseSecs;

    /**
     * Sets only the text title and content. Resource ids and auto-close stay null unless chained
     * on afterwards.
     */
    public static ConfirmParam make(String title, CharSequence content) {
        ConfirmParam param = new ConfirmParam();
        param.title = title;
        param.content = content;
        return param;
    }

    /**
     * Chaining setters and plain setters write the same fields, so the last call wins whichever
     * form was used.
     */
    public ConfirmParam titleResId(Integer titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public ConfirmParam contentResId(Integer contentResId) {
        this.contentResId = contentResId;
        return this;
    }

    public ConfirmParam title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Takes a CharSequence, so styled text can be passed through unchanged.
     */
    public ConfirmParam content(CharSequence content) {
        this.content = content;
        return this;
    }

    public ConfirmParam autoCloseSecs(Integer autoCloseSecs) {
        this.autoCloseSecs = autoCloseSecs;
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

    public Integer getAutoCloseSecs() {
        return autoCloseSecs;
    }

    public void setAutoCloseSecs(Integer autoCloseSecs) {
        this.autoCloseSecs = autoCloseSecs;
    }
}
