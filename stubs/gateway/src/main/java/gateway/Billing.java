/*
 * Part of the stand-in for the app's server (stubs/gateway), for tests and local tries; not the real
 * server. Billing is not rebuilt here.
 */
package gateway;

/**
 * Decides whether a charge goes through. pay, use_tvcode and lv_extend ask it before they change
 * anything. The stand-in's only billing, {@link #DECLINE}, declines every charge; a test alone may
 * hand a paying one to {@link Gateway#setBilling(Billing)}. The stand-in keeps no money: a charge that
 * billing accepts is settled by it, and the account's coin balance is left as it is.
 */
public interface Billing {

    /** Declines every charge. */
    Billing DECLINE = (account, item, amount) -> false;

    /**
     * @param account the account's e-mail
     * @param item    what is bought, e.g. "stream 2101"
     * @param amount  the price in coins (cents)
     * @return true when the charge went through
     */
    boolean charge(String account, String item, long amount);
}
