/*
 * Coupon record extending Response, with its code and amount, creation, modification and expiry
 * dates in both local and GMT form, usage counts and limits, and lists of product and category ids
 * to include or exclude. It also holds email restrictions, the users who used it, and meta data
 * entries. Amounts and dates are kept as strings, not numbers or date types.
 */
package bejo.woo.Res.CouponModels;

import bejo.jsonapi.Res.Response;
import bejo.woo.Res.MetaData;

import java.util.List;

public class Coupon extends Response {
    public int id;
    public String code;
    public String amount;
    public String date_created;
    public String date_created_gmt;
    public String date_modified;
    public String date_modified_gmt;
    public String discount_type;
    public String description;
    public String date_expires;
    public String date_expires_gmt;
    public int usage_count;
    public boolean individual_use;
    public List<Integer> product_ids;
    public List<Integer> excluded_product_ids;
    public int usage_limit;
    public int usage_limit_per_user;
    public int limit_usage_to_x_items;
    public boolean free_shipping;
    public List<Integer> product_categories;
    public List<Integer> excluded_product_categories;
    public boolean exclude_sale_items;
    /**
     * Minimum and maximum spend are strings like amount, so callers must parse them before
     * comparing.
     */
    public String minimum_amount;
    public String maximum_amount;
    public List<String> email_restrictions;
    public List<String> used_by;
    public List<MetaData> meta_data;
}
