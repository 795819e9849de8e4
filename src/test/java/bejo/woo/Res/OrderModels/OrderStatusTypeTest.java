/*
 * Checks OrderStatusType over nine server names held in three arrays in step: what Parse gives,
 * the label toStr shows, and whether allowDeleteOrderInBag lets the bag drop the order. "paid" and
 * "trash" parse to none, so paid is checked on its own at the end.
 */
package bejo.woo.Res.OrderModels;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.selsalor.ac.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusTypeTest {

    /** The server's status names, their labels in the bag, and whether the bag may drop the order. */
    @Test
    public void parseLabelAndDeletion() {
        Context context = RuntimeEnvironment.getApplication();
        String[] names = {"pending", "processing", "on-hold", "completed", "cancelled", "refunded", "failed", "paid", "trash"};
        // Index i of names, types and labels belong together; names[i] is passed as the message of
        // each assertion so a failure shows which name broke.
        OrderStatusType[] types = {OrderStatusType.pending, OrderStatusType.processing, OrderStatusType.on_hold, OrderStatusType.completed,
                OrderStatusType.cancelled, OrderStatusType.refunded, OrderStatusType.failed, OrderStatusType.none, OrderStatusType.none};
        int[] labels = {R.string.status_order_pending, R.string.status_order_processing, R.string.status_order_on_hold, R.string.status_order_completed,
                R.string.status_order_cancelled, R.string.status_order_refunded, R.string.status_order_failed, R.string.status_order_none, R.string.status_order_none};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], types[i], OrderStatusType.Parse(names[i]));
            assertEquals(names[i], context.getString(labels[i]), OrderStatusType.toStr(context, types[i]));
            // Only pending, failed and none are kept in the bag, so deletion is allowed for all
            // the rest; for example "completed" gives true and "failed" gives false.
            boolean keep = types[i] == OrderStatusType.pending || types[i] == OrderStatusType.failed || types[i] == OrderStatusType.none;
            assertEquals(names[i], !keep, OrderStatusType.allowDeleteOrderInBag(types[i]));
        }
        // Although no name parses to paid, it has its own label and the bag may drop it.
        assertEquals(context.getString(R.string.status_order_paid), OrderStatusType.toStr(context, OrderStatusType.paid));
        assertEquals(true, OrderStatusType.allowDeleteOrderInBag(OrderStatusType.paid));
    }
}
