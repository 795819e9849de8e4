/*
 * Response pairing a PaymentPlace with the ShippingCost entries that ShippingCost.getMethods turns
 * into fees.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.PaymentPlace;
import bejo.jsonapi.ShippingCost;

import java.util.List;

public class ResShippings extends  Response {
    public PaymentPlace payment_place;
    public List<ShippingCost> shipping;
}
