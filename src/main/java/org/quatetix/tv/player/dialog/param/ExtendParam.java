/*
 * UseParam variant that starts out not full screen. make is a plain constructor shortcut.
 */
package org.quatetix.tv.player.dialog.param;

public class ExtendParam extends UseParam {

    public ExtendParam() {
        super(false);
    }

    public static ExtendParam make() {
        return new ExtendParam();
    }

}
