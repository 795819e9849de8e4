/*
 * Holds the event, icon and title text of a tagged event.
 */
package bejo.jsonapi;

public class EventTag {
    public String event = "";
    public String icon = "";
    public String title = "";
}
