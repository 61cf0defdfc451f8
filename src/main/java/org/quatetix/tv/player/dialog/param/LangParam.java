/*
 * Full-screen dialog parameters holding a Locale result, which stays null until setResult is
 * called.
 */
package org.quatetix.tv.player.dialog.param;

import java.util.Locale;

public class LangParam extends DialogParam {

    private Locale result;

    public LangParam() {
        setFullScreen(true);
    }

    public Locale getResult() {
        return result;
    }

    public void setResult(Locale result) {
        this.result = result;
    }
}
