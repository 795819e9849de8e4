/*
 * Chosen shipping method with its title and an integer total that defaults to 0.
 */
package bejo.woo.Res.OrderModels;

public class ShippingLine {
    public String method_id = "";
    public String method_title = "";
    public int total = 0;
}
