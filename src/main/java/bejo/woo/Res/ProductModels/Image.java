/*
 * Product image with a source URL and a name, both defaulting to empty strings.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class Image extends Response {

    public String src = "";
    public String name = "";
}
