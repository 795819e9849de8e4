/*
 * Response holding a customer's billing address, typed with the ShippingAddress model.
 */
package bejo.woo.Res.CustomerModels;

import bejo.jsonapi.Res.Response;
import bejo.woo.Res.OrderModels.ShippingAddress;

public class Customer extends Response {
    public ShippingAddress billing_address;
}
