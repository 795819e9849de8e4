/*
 * Holds an order id with its message, the entry type of ResUserOrderShipping.check_orders.
 */
package bejo.jsonapi.Res;

public class CheckOrder {
    public int order_id;
    public String message;

    public CheckOrder() {
    }
}
