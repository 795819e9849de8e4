/*
 * Default option for one attribute, identified by id and name.
 */
package bejo.woo.Res.ProductModels;

import bejo.jsonapi.Res.Response;

public class Defaultattribute extends Response {
    public int id;
    public String name;
    public String option;
}
