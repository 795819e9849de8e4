/*
 * Product tag that reuses every Category field unchanged and adds nothing.
 */
package bejo.woo.Res.ProductModels;

import bejo.woo.Res.CategoryModel.Category;

public class Tag extends Category {
}
