package bejo.jsonapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Post record parsed by Gson. custom_fields starts as an empty list and the text fields start as
 * "", while the other lists and objects stay null unless the JSON provides them.
 */
public class Post {
    public List<Attachment> attachments;
    public Author author;
    public List<Category> categories;
    public int comment_count;
    public List<Comment> comments;
    public String comment_status = "";
    public List<CustomField> custom_fields = new ArrayList();
    public String date = "";
    public String excerpt = "";
    public int id;
    public String modified = "";
    public String slug = "";
    public List<Tag> tags;
    public String thumbnail = "";
    public Thumbnail thumbnail_images;
    public String title = "";
    public String title_plain = "";
    public String type = "";
    public String url = "";
    public String content = "";
}
