/*
 * Field holder for one product category; slug and image default to empty strings, other fields to
 * zero or null.
 */
package bejo.woo.Res.CategoryModel;

public class Category {
    public int id;
    public String name;
    public String slug = "";
    public int parent;
    public String description;
    public String display;
    public String image = "";
    public int menu_order;
    public int count;
}
