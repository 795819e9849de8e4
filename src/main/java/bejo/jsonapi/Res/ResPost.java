/*
 * Response carrying one Post in its post field, beside the inherited status fields.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Post;

public class ResPost extends Response {
    public Post post ;
}
