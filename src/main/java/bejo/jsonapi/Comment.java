package bejo.jsonapi;

/**
 * Comment record; rating and parent_position stay -1 unless the JSON sets them.
 */
public class Comment {
    public Author author;
    public String content = "";
    public String date = "";
    public float rating = -1.0f;
    public int id;
    public int parent;
    public int parent_position = -1;
    public String name = "";
    public String url = "";
}
