/*
 * Product record with prices kept as strings, images, dimensions, attributes, rating, featured and
 * stock flags, and a free-form meta map. getImageURL picks the image to show.
 */
package bejo.woo.Res.ProductModels;

import java.util.HashMap;
import java.util.List;

public class Product {
    public int id;
    public String title;
    public String description;
    public String short_description;
    public String price;
    public String regular_price;

    public List<Image> images;
    public String type;
    public boolean in_stock;

    public Dimension dimensions;
    public String weight = "0 k/g";

    public List<Attribute> attributes;
    public String average_rating = "0.0";
    public int rating_count;
    public boolean featured = false;
    /**
     * Values are plain Objects, so callers must cast each entry to the type they expect.
     */
    public HashMap<String, Object> product_meta = new HashMap<>();
    public String permalink;
    public boolean managing_stock = false;
    public int stock_quantity = 0;

    /**
     * Returns the first image's src, or an empty string when images is null or empty.
     */
    public String getImageURL() {
        return (images != null && images.size() > 0)
                ? images.get(0).src : "";
    }
}
