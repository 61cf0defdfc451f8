/*
 * Parameters for a use dialog: an optional kind, a Tvcoin result and a Tvcode query code. Full
 * screen by default, unless built through the boolean constructor that ExtendParam uses to turn it
 * off.
 */
package org.quatetix.tv.player.dialog.param;

import org.quatetix.tv.player.model.data.Tvcode;
import org.quatetix.tv.player.model.data.Tvcoin;

public class UseParam extends DialogParam {

    private Integer kind;

    private Tvcoin result;

    private Tvcode queryCode;

    /**
     * The no-argument constructor delegates with true, so plain UseParam dialogs start full
     * screen.
     */
    public UseParam() {
        this(true);
    }

    public UseParam(boolean fullScreen) {
        setFullScreen(fullScreen);
    }

    /**
     * An unchecked generic return like the other chaining setters, so a subclass such as
     * ExtendParam keeps its type through the call.
     */
    public <T extends UseParam> T kind(Integer kind) {
        setKind(kind);
        return (T) this;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    public Tvcoin getResult() {
        return result;
    }

    public void setResult(Tvcoin result) {
        this.result = result;
    }

    public Tvcode getQueryCode() {
        return queryCode;
    }

    public void setQueryCode(Tvcode queryCode) {
        this.queryCode = queryCode;
    }
}
