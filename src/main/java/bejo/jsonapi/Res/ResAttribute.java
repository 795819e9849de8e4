/*
 * Response carrying a list of Attribute filters beside the status fields inherited from Response.
 */
package bejo.jsonapi.Res;

import bejo.jsonapi.Attribute;

import java.util.List;

public class ResAttribute extends Response {
    public List<Attribute> filters;
}
