/*
 * Attribute term with a slug, description, usage count and menu order; all fields default to zero
 * or null.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class ProductAttributeTerm extends Response {
    public int id ;
    public String name ;
    public String slug ;
    public String description ;
    public int count ;
    public int menu_order ;
}
