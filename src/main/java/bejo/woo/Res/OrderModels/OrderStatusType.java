/*
 * Order status values with three static helpers. Parse maps a status string to a constant, toStr
 * maps a constant to a localized label from string resources, and allowDeleteOrderInBag decides
 * whether an order may be deleted. Parse has no case that produces paid, so paid comes only from
 * code that sets it directly.
 */
package bejo.woo.Res.OrderModels;

import android.content.Context;

import ir.selsalor.ac.R;

public enum OrderStatusType {
    pending,
    processing,
    on_hold,
    completed,
    cancelled,
    refunded,
    failed,
    paid,
    /**
     * none is the result for unrecognized status strings and has its own label.
     */
    none;

    /**
     * A null SType throws, because a switch on an enum dereferences it. none shares its branch
     * with default.
     */
    public static String toStr(Context context, OrderStatusType SType) {
        String res = "";
        switch (SType) {
            case cancelled:
                res = context.getString(R.string.status_order_cancelled);
                break;
            case completed:
                res = context.getString(R.string.status_order_completed);
                break;
            case failed:
                res = context.getString(R.string.status_order_failed);
                break;
            case on_hold:
                res = context.getString(R.string.status_order_on_hold);
                break;
            case pending:
                res = context.getString(R.string.status_order_pending);
                break;
            case processing:
                res = context.getString(R.string.status_order_processing);
                break;
            case refunded:
                res = context.getString(R.string.status_order_refunded);
                break;
            case paid:
                res = context.getString(R.string.status_order_paid);
                break;
            case none:
            default:
                res = context.getString(R.string.status_order_none);
                break;
        }
        return res;

    }

    public static OrderStatusType Parse(String statusName) {
        OrderStatusType status = OrderStatusType.none;
        // Matching is exact and case-sensitive, and the string "on-hold" uses a hyphen where the
        // constant uses an underscore. Any other string, "paid" included, returns none, while a
        // null string throws NullPointerException from the string switch.
        switch (statusName) {
            case "pending":
                status = OrderStatusType.pending;
                break;
            case "processing":
                status = OrderStatusType.processing;
                break;
            case "on-hold":
                status = OrderStatusType.on_hold;
                break;
            case "completed":
                status = OrderStatusType.completed;
                break;
            case "cancelled":
                status = OrderStatusType.cancelled;
                break;
            case "refunded":
                status = OrderStatusType.refunded;
                break;
            case "failed":
                status = OrderStatusType.failed;
                break;
        }
        return status;
    }

    /**
     * Returns true for processing, on_hold, completed, cancelled, refunded and paid. It returns
     * false for pending and failed, and for none, which matches no case and keeps the initial
     * value.
     */
    public static boolean allowDeleteOrderInBag(OrderStatusType type) {
        boolean result = false;
        switch (type) {
            case pending:
            case failed:
                result = false;
                break;
            case processing:
            case on_hold:
            case completed:
            case cancelled:
            case refunded:
            case paid:
                result = true;
                break;
        }

        return result;
    }
}
