package bejo.jsonapi;

import bejo.woo.Res.ProductModels.Product;

import java.util.Iterator;
import java.util.List;

/**
 * Category record parsed from JSON that can look up its parent category in a list and remember it.
 */
public class Category {
    public String description = "";
    /**
     * Set by the first getParent call so that later calls return the remembered result without
     * scanning again.
     */
    private boolean _searched_parent = false;
    public String image = "";
    public boolean is_menu = false;
    public int parent = -1;
    public int post_count;
    public String post_view = "one_news_large";
    public String slug = "";
    public long timedown = 0;
    public String title = "";
    public int id;
    public List<Product> products;
    private Category _PARENT;
    public List<Slider> sliders;

    public Category() {
        this._PARENT = null;
    }

    /**
     * The first call scans the list for a Category whose id equals parent and skips other element
     * types. Every later call returns the same result, even null, whatever list it is given.
     */
    public Category getParent(List<? extends Object> list) {
        if (this._searched_parent) {
            return this._PARENT;
        }
        this._searched_parent = true;
        Iterator<? extends Object> it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if ((next instanceof Category) && ((Category) next).id == this.parent) {
                this._PARENT = (Category) next;
                return this._PARENT;
            }
        }
        return null;
    }
}
