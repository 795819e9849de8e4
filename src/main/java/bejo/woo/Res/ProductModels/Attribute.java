/*
 * Product attribute that can also carry priced choices. An attribute whose slug starts with
 * "joapp_" and that has options is treated as a JoAppVariation. The static helpers split an
 * attribute list into those priced variations and the remaining plain attributes, so each input
 * attribute lands in exactly one of the two results.
 */
package bejo.woo.Res.ProductModels;

import android.util.Pair;

import bejo.jsonapi.Res.Response;

import java.util.ArrayList;
import java.util.List;

public class Attribute extends Response {
    public int id;
    public String name;
    public String slug = "";
    public int position;
    public boolean visible;
    public boolean variation;
    public List<String> options;

    /**
     * Qualifies only with the prefix and at least one option; a null options list disqualifies it
     * instead of throwing.
     */
    public boolean isJoAppVariation() {
        if (slug.startsWith("joapp_")
                && options != null
                && options.size() > 0)
            return true;
        else return false;
    }

    /**
     * Each qualifying attribute becomes a JoAppVariation named after it, with Selected left at -1
     * and its options parsed by getJoAppVariation.
     */
    public static List<JoAppVariation> getJoAppVariations(List<Attribute> attrs) {
        List<JoAppVariation> res = new ArrayList<>();
        for (Attribute a : attrs) {
            if (!a.isJoAppVariation()) continue;
            JoAppVariation jv = new JoAppVariation(a.name);
            jv.variations = a.getJoAppVariation();
            res.add(jv);
        }
        return res;
    }

    /**
     * Keeps the input order and drops only the attributes that getJoAppVariations would take.
     */
    public static List<Attribute> getAttrebiuts(List<Attribute> attrs) {
        List<Attribute> res = new ArrayList<>();
        for (Attribute a : attrs) {
            if (a.isJoAppVariation()) continue;
            res.add(a);
        }
        return res;
    }

    /**
     * Turns each option into a (title, price) pair. An option without exactly one colon keeps its
     * full text with price 0, so "Large : 5000" gives ("Large", 5000) while "a:b:c" gives
     * ("a:b:c", 0). A non-numeric price throws NumberFormatException.
     */
    public List<Pair<String, Integer>> getJoAppVariation() {
        List<Pair<String, Integer>> res = new ArrayList<>();

        if (isJoAppVariation()) {
            for (String opt : options) {
                String vari = opt;
                int price = 0;

                // options are written as "title:price"
                String[] arr = opt.split(":");
                if (arr.length == 2) {
                    vari = arr[0].trim();
                    price = Integer.parseInt(arr[1].trim());
                }

                res.add(new Pair(vari, price));

            }
        }
        return res;
    }

    /**
     * Static, so it can be created without an Attribute. Selected starts at -1, outside the valid
     * index range of variations.
     */
    public static class JoAppVariation {
        public String name = "";
        public int Selected = -1;
        public List<Pair<String, Integer>> variations = new ArrayList<>();

        public JoAppVariation(String name) {
            this.name = name;
        }
    }
}
