/*
 * Groups five image sizes, each prefilled with an empty ThumbnailNode so none is null unless
 * replaced.
 */
package bejo.jsonapi;

public class Thumbnail {
    public ThumbnailNode full = new ThumbnailNode();
    public ThumbnailNode thumbnail = new ThumbnailNode();
    public ThumbnailNode medium = new ThumbnailNode();
    public ThumbnailNode large = new ThumbnailNode();
    public ThumbnailNode post_thumbnail = new ThumbnailNode();
}
