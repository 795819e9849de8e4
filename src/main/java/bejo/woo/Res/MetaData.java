/*
 * Meta entry pairing a string key with a string value, plus an id.
 */
package bejo.woo.Res;

import bejo.jsonapi.Res.Response;

public class MetaData extends Response{
    public int id;
    public String key;
    public String value;
}
