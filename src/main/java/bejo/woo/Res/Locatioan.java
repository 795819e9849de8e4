/*
 * Keeps a list of State entries, each with its cities, plus an update flag, and fills that list
 * from a JSON element, a JSON string, stored preferences read through Config, or the static City
 * tables. A failed or null parse in the JSON and preference loaders falls back to initBySTATIC, so
 * those calls always leave a list in place. saveToPref writes the list and the flag under two
 * preference keys that initByPref reads back, and getSaveTime reads the flag key alone. The lookup
 * methods turn a state code and a city name into list positions and return 0 when nothing matches.
 */
package bejo.woo.Res;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import ir.selsalor.ac.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Locatioan {
    /**
     * Each init method replaces this list with a new one rather than changing it, so a list taken
     * earlier from getStates is not updated.
     */
    List<State> states = new ArrayList<>();
    /**
     * Defaults to "0"; only initByModel and initByPref change it.
     */
    public String update_flag = "0";

    public List<State> getStates() {
        return states;
    }

    public List<String> getCities(State state) {
        return state.cities;
    }

    /**
     * Matches the exact, case-sensitive state code. An unknown code yields a new one-item list
     * holding a fixed message instead of an empty list, so getPosition on that result returns 0.
     */
    public List<String> getCities(String state) {
        for (State st : states) {
            if (st.code.equals(state))
                return st.cities;
        }

        List<String> c = new ArrayList<>();
        c.add("ابتدا استان انتخاب شود");
        return c;
    }

    /**
     * Rebuilds the list from City.State, using each entry's code both as the State code and as the
     * key for looking up its cities.
     */
    public void initBySTATIC() {
        states = new ArrayList<>();
        for (CityState st : City.State) {
            states.add(new State(st.getName(), st.getCode(), City.getCities(st.getCode())));
        }
    }

    public void initByModel(List<State> states, String update_flag) {
        this.states = states;
        this.update_flag = update_flag;
    }

    /**
     * Index of the city within the cities of the given state code, or 0 when it is absent, so a
     * miss looks the same as the first city. For example, cities [a, b, c] and city "c" give 2.
     */
    public int getPosition(String state, String city) {
        int i = 0;
        List<String> c = getCities(state);

        for (String item : c) {
            if (item.equals(city))
                return i;
            i++;
        }

        return 0;
    }

    /**
     * Compares only the part before the first colon, ignoring case, so "AB:12" matches a state
     * coded "ab". Locale.US keeps the lowercasing the same whatever the device locale. Returns 0
     * on no match.
     */
    public int getPosition(String code) {
        int i = 0;
        if (code.contains(":")) {
            String[] arrState = code.split(":");
            code = arrState[0];
        }

        for (State item : states) {
            if (item.code.toLowerCase(Locale.US).equals(code.toLowerCase(Locale.US)))
                return i;
            i++;
        }
        return 0;
    }

    /**
     * The anonymous TypeToken subclass captures ArrayList<State>, so Gson builds State elements
     * instead of generic maps.
     */
    public void initByJsonElement(JsonElement json) {
        try {
            Type listType = new TypeToken<ArrayList<State>>() {
            }.getType();
            // Gson returns null for a JSON null without throwing, so that falls back too.
            states = new Gson().fromJson(json, listType);
            if (states == null) initBySTATIC();

        } catch (Exception ex) {
            initBySTATIC();
        }
    }

    /**
     * Parses the same way as initByJsonElement but from text; malformed JSON throws and ends up in
     * the catch.
     */
    public void initByJsonString(String json) {
        try {
            Type listType = new TypeToken<ArrayList<State>>() {
            }.getType();
            states = new Gson().fromJson(json, listType);
            if (states == null) initBySTATIC();

        } catch (Exception ex) {
            initBySTATIC();
        }
    }

    /**
     * Stores the list as JSON and the flag as a string; initByPref needs both keys to be present.
     */
    public void saveToPref(Context context) {
        Config.savePref(context, "store_setting_state", new Gson().toJson(getStates()));
        Config.savePref(context, "flag_state_save_time", "" + this.update_flag);
    }

    public void initByPref(Context context) {
        String all = Config.readPref(context, "store_setting_state", "-1");
        String update_flag = Config.readPref(context, "flag_state_save_time", "-1");
        // Either key still at its "-1" default means nothing usable was saved, so the static data
        // is used instead.
        if (!all.equals("-1") && !update_flag.equals("-1"))
            try {
                initByJsonString(all);
                this.update_flag = update_flag;
            } catch (Exception ex) {
                initBySTATIC();
            }
        else
            initBySTATIC();
    }

    /**
     * Reads only the stored flag, defaulting to "0", and leaves this object's state untouched.
     */
    public String getSaveTime(Context context){
        return Config.readPref(context, "flag_state_save_time", "0");
    }
}
