/*
 * Parameters for a code dialog: type, chars, code, account and code_msg_id. Each setter returns
 * this, so calls can be chained in any order, and no value is checked.
 */
package org.quatetix.tv.player.dialog.param;

public class CodeParam extends DialogParam {

    /**
     * Starts at 1 and chars starts at -1 until the chained setters change them. The other fields
     * stay null.
     */
    private int type = 1;

    private int chars = -1;

    private String code;

    private String account;

    private String code_msg_id;

    public CodeParam type(int type) {
        this.type = type;
        return this;
    }

    public CodeParam chars(int chars) {
        this.chars = chars;
        return this;
    }

    public CodeParam code(String code) {
        this.code = code;
        return this;
    }

    public CodeParam account(String account) {
        this.account = account;
        return this;
    }

    public CodeParam code_msg_id(String code_msg_id) {
        this.code_msg_id = code_msg_id;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getChars() {
        return chars;
    }

    public String getCode() {
        return code;
    }

    public String getAccount() {
        return account;
    }

    public String getCode_msg_id() {
        return code_msg_id;
    }
}
