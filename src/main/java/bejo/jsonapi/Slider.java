/*
 * Holds an image URL and an intent string, both empty by default.
 */
package bejo.jsonapi;

public class Slider {
    public String url = "";
    public String intent = "";
}
