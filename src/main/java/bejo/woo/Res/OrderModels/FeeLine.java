/*
 * Fee charge on an order, with its total and tax kept as strings.
 */
package bejo.woo.Res.OrderModels;

public class FeeLine {
    public int id;
    public String title;
    public String tax_class;
    public boolean taxable;
    public String total;
    public String total_tax;
}
