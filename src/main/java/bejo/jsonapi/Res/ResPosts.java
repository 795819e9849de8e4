/*
 * Response carrying a list of Post objects in its posts field, beside the inherited status fields.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Post;

import java.util.List;

public class ResPosts extends Response {
    public List<Post> posts;
}
