/*
 * Parameters with an int type, which defaults to 0, and a pwd string. Both use chaining setters
 * that store values without checks.
 */
package org.quatetix.tv.player.dialog.param;

public class LockParam extends DialogParam {

    private int type;

    private String pwd;

    public LockParam type(int type) {
        this.type = type;
        return this;
    }

    public LockParam pwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getPwd() {
        return pwd;
    }
}
