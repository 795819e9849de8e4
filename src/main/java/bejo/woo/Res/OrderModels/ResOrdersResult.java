/*
 * Response wrapper holding a list of OrderResult entries under orders.
 */
package bejo.woo.Res.OrderModels;

import bejo.jsonapi.Res.Response;

import java.util.List;

public class ResOrdersResult extends Response {
    public List<OrderResult> orders;
}
