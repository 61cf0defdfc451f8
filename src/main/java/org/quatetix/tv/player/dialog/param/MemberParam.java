/*
 * Parameters carrying a current Tvcoin, a result Tvcoin and a minimum level kept between 1 and 3.
 */
package org.quatetix.tv.player.dialog.param;

import org.quatetix.tv.player.model.data.Tvcoin;

public class MemberParam extends DialogParam {

    /**
     * Defaults to 1, which is the lowest value minLv allows.
     */
    private int minLv = 1;

    private Tvcoin current;

    private Tvcoin result;

    public MemberParam current(Tvcoin current) {
        this.current = current;
        return this;
    }

    public MemberParam minLv(int lv) {
        // Clamped into 1..3. For example, minLv(0) gives 1, minLv(5) gives 3 and minLv(2) stays 2.
        this.minLv = Math.min(Math.max(lv, 1), 3);
        return this;
    }

    public MemberParam result(Tvcoin result) {
        this.result = result;
        return this;
    }

    public Tvcoin getCurrent() {
        return current;
    }

    public Tvcoin getResult() {
        return result;
    }

    public int getMinLv() {
        return minLv;
    }
}
