/*
 * Response carrying a list of Post objects in its pages field, beside the inherited status fields.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Post;

import java.util.List;

public class ResPages extends Response {
    public List<Post> pages;

}
