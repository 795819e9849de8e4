/*
 * Plain data holder for an attachment entry parsed by Gson.
 */
package bejo.jsonapi;

public class Attachment {
    public String caption = "";
    public String description = "";
    public String mime_type = "";
    public int parent;
    public int id;
    public Thumbnail images;
    public String slug = "";
    public String title = "";
    public String url = "";
}
