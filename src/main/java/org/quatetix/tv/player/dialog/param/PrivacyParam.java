/*
 * Dialog parameters that differ from the base only by starting out full screen.
 */
package org.quatetix.tv.player.dialog.param;

public class PrivacyParam extends DialogParam {

    public PrivacyParam() {
        setFullScreen(true);
    }
}
