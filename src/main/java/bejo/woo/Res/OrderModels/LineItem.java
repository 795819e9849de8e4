/*
 * One ordered product with its quantity, its price as a string, and its variation choices as
 * name-to-value pairs.
 */
package bejo.woo.Res.OrderModels;

import java.util.Hashtable;

public class LineItem {
    public int product_id;
    public String price;
    public int quantity;
    public String name;
    /**
     * Hashtable rejects null keys and values, so every variation entry must have both.
     */
    public Hashtable<String, String> variations = new Hashtable<>();
    public int id;
}
