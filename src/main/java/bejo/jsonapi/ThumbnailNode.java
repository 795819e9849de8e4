/*
 * Holds an image URL with its width and height, which start at -1.
 */
package bejo.jsonapi;

public class ThumbnailNode {
    public String url = "";
    public int width = -1;
    public int height = -1;
}
