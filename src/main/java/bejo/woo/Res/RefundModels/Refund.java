/*
 * Data holder for one refund: id, creation timestamps kept as strings, amount as a string, reason,
 * refunding user id, metadata, refunded line items and an api_refund flag, on top of Response's
 * fields.
 */
package bejo.woo.Res.RefundModels;

import bejo.jsonapi.Res.Response;
import bejo.woo.Res.MetaData;
import bejo.woo.Res.OrderModels.LineItem;

import java.util.List;

public class Refund extends Response {
    public int id;
    public String date_created;
    public String date_created_gmt;
    public String amount;
    public String reason;
    public int refunded_by;
    public List<MetaData> meta_data;
    public List<LineItem> line_items;
    public boolean api_refund;
}
