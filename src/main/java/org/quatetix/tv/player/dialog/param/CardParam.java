/*
 * Dialog parameters that carry a Tvcoin result, set with the chaining result method and read back
 * with getResult.
 */
package org.quatetix.tv.player.dialog.param;

import org.quatetix.tv.player.model.data.Tvcoin;

public class CardParam extends DialogParam {

    private Tvcoin result;

    public CardParam result(Tvcoin result) {
        this.result = result;
        return this;
    }

    public Tvcoin getResult() {
        return result;
    }
}
