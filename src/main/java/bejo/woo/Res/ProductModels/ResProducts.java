/*
 * Response wrapper holding a list of Product entries under products.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

import java.util.List;

public class ResProducts extends Response {
    public List<Product> products;
}
