/*
 * Tax applied to an order: the rate code and id, a label, whether it compounds, item and shipping
 * tax totals kept as strings, and meta data entries.
 */
package bejo.woo.Res.OrderModels;

import bejo.jsonapi.Res.Response;
import bejo.woo.Res.MetaData;

import java.util.List;

public class TaxLine extends Response {
    public int id;
    public String rate_code;
    public String rate_id;
    public String label;
    public boolean compound;
    public String tax_total;
    public String shipping_tax_total;
    public List<MetaData> meta_data;
}
