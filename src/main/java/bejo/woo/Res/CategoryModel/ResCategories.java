/*
 * Response wrapper whose single field holds the list of product categories.
 */
package bejo.woo.Res.CategoryModel;

import bejo.jsonapi.Res.Response;

import java.util.List;

public class ResCategories extends Response {

    public List<Category> product_categories;
}
