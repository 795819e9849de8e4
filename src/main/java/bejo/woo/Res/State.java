/*
 * State entry with a display title, a code and its city names; toString returns the title, so
 * anything that renders it as a string shows the title.
 */
package bejo.woo.Res;

import java.util.ArrayList;
import java.util.List;

public class State {
    public String title = "";
    public String code = "";
    public List<String> cities = new ArrayList<>();

    /**
     * Stores the cities list as given, replacing the default empty list; a null argument leaves it
     * null.
     */
    public State(String title, String code, List<String> cities) {
        this.cities = cities;
        this.code = code;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
