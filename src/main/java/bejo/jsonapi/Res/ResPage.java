/*
 * Response carrying one Post in its page field, beside the inherited status fields.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Post;

public class ResPage extends Response {
    public Post page ;
}
