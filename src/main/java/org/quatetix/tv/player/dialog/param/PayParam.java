/*
 * Payment parameters: title, subtitle, fee, resource id and type, and balance. The numbers are
 * boxed, so null means unset. The chaining setters return the caller's subclass type, so new
 * BuyParam().title("x").pay_fee(100L) still yields a BuyParam.
 */
package org.quatetix.tv.player.dialog.param;

public class PayParam extends DialogParam {

    private String title;

    private String subtitle;

    private Long pay_fee;

    private Long res_id;

    private Integer res_type;

    private Long bal;

    /**
     * An unchecked cast as in DialogParam. Assigning the result to a PayParam subclass other than
     * this object's own class throws ClassCastException.
     */
    public <V extends PayParam> V title(String title) {
        this.title = title;
        return (V) this;
    }

    public <V extends PayParam> V subtitle(String subtitle) {
        this.subtitle = subtitle;
        return (V) this;
    }

    public <V extends PayParam> V pay_fee(Long pay_fee) {
        this.pay_fee = pay_fee;
        return (V) this;
    }

    public <V extends PayParam> V res_id(Long res_id) {
        this.res_id = res_id;
        return (V) this;
    }

    public <V extends PayParam> V res_type(Integer res_type) {
        this.res_type = res_type;
        return (V) this;
    }

    public <V extends PayParam> V bal(Long bal) {
        this.bal = bal;
        return (V) this;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Long getPay_fee() {
        return pay_fee;
    }

    public Long getRes_id() {
        return res_id;
    }

    public Integer getRes_type() {
        return res_type;
    }

    public Long getBal() {
        return bal;
    }

}
