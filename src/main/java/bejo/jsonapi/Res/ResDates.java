/*
 * Response holding date entries as pairs of strings, starting as an empty list rather than null.
 */
package bejo.jsonapi.Res;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class ResDates extends Response {
    public List<Pair<String,String>> Dates = new ArrayList<>();

}
