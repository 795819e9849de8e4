/*
 * Plain data holder whose id stays -1 when the JSON gives none.
 */
package bejo.jsonapi;

public class Attribute {
    public int id = -1;
    public String name = "";
    public String slug = "";
}
