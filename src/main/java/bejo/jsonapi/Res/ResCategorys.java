/*
 * Response bundling sliders, categories, and menus and tags as EventTag lists, with two flags that
 * start false and a long t that starts at 0.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Category;
import bejo.jsonapi.EventTag;
import bejo.jsonapi.Slider;

import java.util.List;

public class ResCategorys extends Response {
    public List<Slider> sliders;
    public List<Category> categories;
    public List<EventTag> menus;
    public List<EventTag> tags;
    public  boolean using_woocommerce = false;
    public long t = 0;
    public boolean allow_guest = false;

}
