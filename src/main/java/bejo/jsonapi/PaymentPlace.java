/*
 * Holds whether a payment place is enabled and the method names it applies to.
 */
package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

public class PaymentPlace {
    public boolean enabled = false;
    public List<String> enable_for_method = new ArrayList();
}
