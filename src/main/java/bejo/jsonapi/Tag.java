/*
 * Holds a tag's id, slug, title, description and post count.
 */
package bejo.jsonapi;

public class Tag {
    public   int id;
    public  String slug = "";
    public  String title = "";
    public  String description = "";
    public  int post_count;
}
