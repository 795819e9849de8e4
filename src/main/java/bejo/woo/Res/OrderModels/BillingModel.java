/*
 * Order request body built from a customer id, an address, line items, fee lines and one shipping
 * line. Payment details always start with the PaymentDetails defaults.
 */
package bejo.woo.Res.OrderModels;

import java.util.ArrayList;
import java.util.List;

public class BillingModel {
    public int customer_id = -1;
    public ShippingAddress shipping_address = new ShippingAddress();
    public List<ShippingLine> shipping_lines = new ArrayList<>();
    public String note = "";
    public List<FeeLine> fee_lines = new ArrayList<>();
    public PaymentDetails payment_details = new PaymentDetails();
    public List<LineItem> line_items = new ArrayList<>();

    /**
     * The given lists are stored as passed, replacing the empty defaults. The shipping line is
     * instead appended to the model's own list, so that list holds exactly one entry after
     * construction.
     */
    public BillingModel(int UserID, ShippingAddress address,
                        List<LineItem> lineitems,
                        List<FeeLine> feeLine,
                        ShippingLine shippingLine) {
        customer_id = UserID;
        line_items = lineitems;
        fee_lines = feeLine;
        shipping_address = address;
        shipping_lines.add(shippingLine);
    }


    /**
     * Inner non-static class, so each instance belongs to a BillingModel; method_id defaults to
     * "cod" and paid to true.
     */
    public class PaymentDetails {
        public String method_id = "cod";
        public String method_title = "پرداخت به مسئول مربوطه";
        public boolean paid = true;
    }
}
