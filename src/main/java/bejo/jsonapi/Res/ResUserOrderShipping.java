/*
 * Response with a user's checked orders, shipping address, locations and the names of the shipping
 * form fields in use.
 */
package bejo.jsonapi.Res;

import bejo.woo.Res.Locatioan;
import bejo.woo.Res.OrderModels.ShippingAddress;

import java.util.ArrayList;
import java.util.List;

public class ResUserOrderShipping extends Response {
    public List<CheckOrder> check_orders = new ArrayList<>();
    public ShippingAddress shipping;
    public Locatioan locations;
    public List<String> shipping_form = new ArrayList<>();

    /**
     * Matches by enum constant name, so ADDRESS_1 needs the exact string "ADDRESS_1"; a null or
     * empty list gives false.
     */
    public boolean checkActiveInForm(ShippingForms key){
        if(shipping_form == null || shipping_form.size() == 0) return  false;
        return shipping_form.contains(key.toString());
    }

    public static enum ShippingForms {
        FIRST_NAME,
        LAST_NAME,
        COMPANY,
        ADDRESS_1,
        ADDRESS_2,
        CITY,
        STATE,
        POSTCODE,
        COUNTRY,
        EMAIL,
        PHONE,
        NOTE,
    }
}
