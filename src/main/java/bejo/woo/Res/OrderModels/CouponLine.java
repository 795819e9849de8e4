/*
 * Coupon entry on an order; id -1 and amount "0" are its unset defaults.
 */
package bejo.woo.Res.OrderModels;

public class CouponLine {
    public int id = -1;
    public String code = "";
    public String amount = "0";
}
