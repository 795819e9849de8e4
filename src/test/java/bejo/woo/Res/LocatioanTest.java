/*
 * Checks Locatioan, the state and city lists the shipping form uses. Server JSON can come as a
 * string or as a parsed element, and both must give the same lookups. Unusable JSON, or nothing
 * saved yet, falls back to City's built-in table, and states saved to preferences come back with
 * their update flag.
 */
package bejo.woo.Res;

import android.content.Context;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocatioanTest {
    /**
     * Positions used below: THR is 0 and ESF is 1, and Shemiranat is city 2 of THR.
     */
    private static final String STATES = "[{\"title\":\"Tehran\",\"code\":\"THR\",\"cities\":[\"Tehran\",\"Rey\",\"Shemiranat\"]},"
            + "{\"title\":\"Isfahan\",\"code\":\"ESF\",\"cities\":[\"Isfahan\",\"Kashan\"]}]";
    private final Context context = RuntimeEnvironment.getApplication();

    /** The server's states, as the shipping form looks a saved address up in them. */
    @Test
    public void serverStatesAndPositions() {
        Locatioan byString = new Locatioan(), byElement = new Locatioan();
        byString.initByJsonString(STATES);
        byElement.initByJsonElement(new JsonParser().parse(STATES));
        for (Locatioan l : new Locatioan[]{byString, byElement}) {
            assertEquals(2, l.getStates().size());
            assertEquals(Arrays.asList("Isfahan", "Kashan"), l.getCities("ESF"));
            // A state code is found without regard to case, and "ESF:Kashan" still finds state 1;
            // an unknown code gives 0.
            assertEquals(1, l.getPosition("esf"));
            assertEquals(1, l.getPosition("ESF:Kashan"));
            assertEquals(0, l.getPosition("XXX"));
            // With a state and a city the result is the city's index in that state, and an unknown
            // city gives 0.
            assertEquals(2, l.getPosition("THR", "Shemiranat"));
            assertEquals(0, l.getPosition("THR", "Nowhere"));
        }
        // An unknown state gives a single prompt to choose the state first.
        assertEquals(1, byString.getCities("XXX").size());
        // The unknown state's list holds only the prompt, so any city gives 0.
        assertEquals(0, byString.getPosition("XXX", "Tehran"));
    }

    /** Without usable server data the built-in table of 31 provinces with their cities is used. */
    @Test
    public void staticTableIsTheFallback() {
        Locatioan bad = new Locatioan(), nothingSaved = new Locatioan();
        // Text that is not a JSON list falls back to the same 31-province table as an empty
        // preference store.
        bad.initByJsonString("{not a list");
        nothingSaved.initByPref(context);
        for (Locatioan l : new Locatioan[]{bad, nothingSaved}) {
            assertEquals(31, l.getStates().size());
            State tehran = l.getStates().get(0);
            assertEquals("THR", tehran.code);
            assertEquals(City.State[0].getName(), tehran.title);
            assertEquals(City.getCities("THR"), tehran.cities);
            assertEquals(City.getCities("FRS"), l.getCities("FRS"));
        }
        assertEquals(5, City.getCities("THR").size());
        assertEquals(0, City.getCities("XXX").size());
        // With nothing saved, the save time reads "0".
        assertEquals("0", nothingSaved.getSaveTime(context));
    }

    @Test
    public void savedStatesComeBackFromPrefs() {
        Locatioan server = new Locatioan();
        server.initByJsonString(STATES);
        // The flag "2" given here is what comes back both as update_flag and as the save time
        // after reloading.
        server.initByModel(server.getStates(), "2");
        server.saveToPref(context);

        Locatioan saved = new Locatioan();
        saved.initByPref(context);
        assertEquals(2, saved.getStates().size());
        assertEquals("Isfahan", saved.getStates().get(1).title);
        assertEquals(Arrays.asList("Tehran", "Rey", "Shemiranat"), saved.getCities("THR"));
        assertEquals("2", saved.update_flag);
        assertEquals("2", saved.getSaveTime(context));
    }
}
