/*
 * Package dimensions kept as strings, each defaulting to "0", with unit "cm".
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class Dimension extends Response {
    public String length = "0";
    public String width = "0";
    public String height = "0";
    public String unit = "cm";
}
