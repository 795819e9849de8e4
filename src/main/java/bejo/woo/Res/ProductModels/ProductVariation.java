/*
 * One variation of a product: its prices, sale window dates in local and GMT form, and visibility
 * and purchase flags. It also holds downloads with their limit and expiry, its own image, tax,
 * stock and backorder settings, weight and dimensions, shipping class, meta data and attributes.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;
import bejo.woo.Res.MetaData;

import java.util.List;

public class ProductVariation extends Response {
    public int id;
    public String date_created;
    public String date_modified;
    public String description;
    public String permalink;
    public String sku;
    public String price;
    public String regular_price;
    public String sale_price;
    public String date_on_sale_from;
    public String date_on_sale_from_gmt;
    public String date_on_sale_to;
    public String date_on_sale_to_gmt;
    public boolean on_sale;
    public boolean purchasable;
    public boolean visible;
    public boolean virtual;
    public boolean downloadable;
    /**
     * Download resolves to ProductModels.Download in this package, not DownloadModels.Download.
     */
    public List<Download> downloads;
    public int download_limit;
    public int download_expiry;
    public Image image;
    public String tax_status;
    public String tax_class;
    public boolean manage_stock;
    public int stock_quantity;
    public String backorders;
    public boolean backorders_allowed;
    public boolean backordered;
    public String weight;
    public Dimension dimensions;
    public String shipping_class;
    public String shipping_class_id;
    public boolean in_stock;
    public List<MetaData> meta_data;
    public List<Attribute> attributes;
    public int menu_order;
}
