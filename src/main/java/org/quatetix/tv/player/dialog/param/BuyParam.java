/*
 * Pay parameters under their own type. It adds nothing to PayParam.
 */
package org.quatetix.tv.player.dialog.param;

public class BuyParam extends PayParam {

}
