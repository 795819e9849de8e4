package bejo.woo.Res;

/**
 * A province of the offline table, built from "name:code" text, e.g. "Tehran:THR".
 */
public class CityState {
    private final String name;
    private final String code;

    public CityState(String text) {
        int colon = text.lastIndexOf(':');
        name = text.substring(0, colon);
        code = text.substring(colon + 1);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
