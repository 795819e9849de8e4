/*
 * Keeps the shopping bag as a JSON list of ShoppType entries, stored in a private
 * SharedPreferences file and under a key, both named bag. Every change reads the whole list,
 * modifies it, writes it back with a synchronous commit and hands the new list to an optional
 * BagChange listener. A null Context falls back to StoreActivity.context throughout.
 */
package ir.selsalor.ac.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;

import bejo.woo.Res.ProductModels.Product;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShoppingBag {

    /**
     * Reset to an empty string whenever the bag is cleared.
     */
    public static String LastOrderId = "";

    public static List<ShoppType> getBag(Context context) {
        if (context == null) context = StoreActivity.context;
        List<ShoppType> Bag = new ArrayList<>();

        try {
            String json =
                    context.getSharedPreferences("bag", Context.MODE_PRIVATE).getString("bag", "[]");
            // A missing key parses the "[]" default into an empty list, and a parse failure leaves
            // Bag as the empty ArrayList.
            Bag = new Gson().fromJson(json, new TypeToken<List<ShoppType>>() {
            }.getType());

        } catch (Exception e) {
        }

        return Bag;
    }

    public static int getCount(Context context) {

        return getBag(context == null ? StoreActivity.context : context).size();

    }

    public static void Clear(BagChange onChange, Context context) {
        if (context == null) context = StoreActivity.context;

        final List<ShoppType> Bag = getBag(context);

        Bag.clear();
        LastOrderId = "";

        saveBageToPref(Bag, context);

        if (onChange != null) onChange.OnBagChanges(getBag(context));

    }

    public static void newShoping(Product product, int Count, Map<String, Pair<String, Integer>> variations_selected, BagChange onChange, Context context) {
        // Out-of-stock products are ignored, with nothing saved and no listener call.
        if (product.in_stock == false) return;

        if (context == null) context = StoreActivity.context;

        ShoppType sh = new ShoppType(product, variations_selected, Count);
        final List<ShoppType> Bag = getBag(context);

        Bag.add(sh);

        saveBageToPref(Bag, context);

        if (onChange != null) onChange.OnBagChanges(getBag(context));

    }

    public static int getPriceTotal(Context context) {
        context = context == null ? StoreActivity.context : context;
        int res = 0;

        for (ShoppType sh : getBag(context)) {
            try {
                // A stored Count of 0 is priced as 1. Each unit costs the parsed base price plus
                // each selected variation's price, so price "100", Count 2 and one variation
                // priced 20 give 100*2 + 20*2 = 240. A price that does not parse as an int throws
                // before anything is added, which skips that entry entirely.
                int Count = sh.Count == 0 ? 1 : sh.Count;
                res += (Integer.parseInt(sh.product.price)) * Count;
                if (sh.variations_selected != null && sh.variations_selected.size() > 0) {
                    for (String k : sh.variations_selected.keySet()) {
                        res += sh.variations_selected.get(k).second * Count;
                    }
                }
            } catch (Exception ee) {
            }
        }

        return res;
    }

    public static void Remove(int Index, ShoppingBag.BagChange onChange, Context context) {
        if (context == null) context = StoreActivity.context;

        final List<ShoppType> Bag = getBag(context);

        // An index at or beyond the end leaves the list unchanged, but the list is still saved and
        // reported.
        if (Bag.size() > Index) Bag.remove(Index);

        saveBageToPref(Bag, context);

        // Unlike the other operations, this passes the list just saved instead of reading it
        // again.
        if (onChange != null) onChange.OnBagChanges(Bag);

    }

    public static void startActivity(Context context) {
        if (context == null) context = StoreActivity.context;
        Intent intent = new Intent(context, StoreShoppingBagActivity.class);
        context.startActivity(intent);
    }

    private static void saveBageToPref(final List<ShoppType> Bag, Context context) {
        //save BAG
        String json = new Gson().toJson(Bag);

        final SharedPreferences share =
                (context == null ? StoreActivity.context : context).getSharedPreferences("bag", Context.MODE_PRIVATE);

        final SharedPreferences.Editor edit = share.edit();

        edit.putString("bag", json);
        // commit writes synchronously, so the next getBag call sees the change.
        edit.commit();
    }

    public interface BagChange {
        public void OnBagChanges(final List<ShoppType> items);
    }

    public static class ShoppType {
        public Product product;
        /**
         * The second element of each value is the per-unit price that getPriceTotal adds.
         */
        public Map<String, Pair<String, Integer>> variations_selected = null;//ID,Name,Price
        public int Count = 1;

        public ShoppType(final Product product, Map<String, Pair<String, Integer>> variations_selected, int Count) {
            this.product = product;
            this.Count = Count;
            this.variations_selected = variations_selected;
        }
    }

}
