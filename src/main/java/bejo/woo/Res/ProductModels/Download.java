/*
 * Downloadable file attached to a product: its id, display name and file.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class Download extends Response {
    public String id;
    public String name;
    public String file;
}
