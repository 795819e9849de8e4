/*
 * Shipping class entry with a name, slug, description and usage count.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class Shipping extends Response {
    public int id ;
    public String name ;
    public String slug ;
    public String description ;
    public int count ;
}
