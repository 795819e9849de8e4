package bejo.jsonapi;

/**
 * Flags that default to false unless the JSON sets them.
 */
public class Info {
    public boolean core = false;
    public boolean posts = false;
    public boolean respond = false;
    public boolean widgets = false;
}
