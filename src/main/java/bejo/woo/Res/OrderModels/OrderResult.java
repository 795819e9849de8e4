/*
 * Order as returned, with its id, status string, key, number, payment details reused from
 * BillingModel, and its line items.
 */
package bejo.woo.Res.OrderModels;

import java.util.ArrayList;
import java.util.List;

public class OrderResult {
    public int id;
    public String status;
    public String order_key;
    public BillingModel.PaymentDetails payment_details;
    public String order_number;
    public List<LineItem> line_items = new ArrayList<>();
}
