/*
 * Response wrapper holding one Product under the product field.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class ResProduct extends Response {
    public Product product;
}
