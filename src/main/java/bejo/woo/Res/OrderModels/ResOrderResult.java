/*
 * Response wrapper holding a single OrderResult under the order field.
 */
package bejo.woo.Res.OrderModels;

import bejo.jsonapi.Res.Response;

public class ResOrderResult extends Response {
    public OrderResult order;
}
