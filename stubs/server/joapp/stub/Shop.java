/*
 * Stand-in for the site's WooCommerce shop as its "joapp" plugin serves it to bejo.woo.WcApi: categories with
 * products and sliders, products by category, attribute term and search (paged by the site's products_per_page),
 * filters and terms, shipping methods by city, the buyer's shipping data with stock and price checks, orders (stock
 * is taken when one is placed) and the customer's orders and downloads. open_pay_woo only shows the order: payment
 * is a billing service that is not rebuilt, so it never marks an order paid. An order is paid only when placed for
 * payment at the door (payment_details cod, paid).
 */
package joapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static joapp.stub.StubServer.GSON;
import static joapp.stub.StubServer.arr;
import static joapp.stub.StubServer.byId;
import static joapp.stub.StubServer.fail;
import static joapp.stub.StubServer.intParam;
import static joapp.stub.StubServer.num;
import static joapp.stub.StubServer.obj;
import static joapp.stub.StubServer.objects;
import static joapp.stub.StubServer.put;
import static joapp.stub.StubServer.str;
import static joapp.stub.StubServer.strings;

/**
 * Answers each shop action from the JSON kept in the server's db: answer dispatches on the action
 * name, reads categories, products, attributes, zones and methods under db.shop and orders under
 * db.orders, and builds each reply on the envelope from s.env with the StubServer helpers,
 * throwing fail(...) on bad input. Product lists go through one predicate, are sorted by id with
 * the highest first and are paged; each category entry carries its six highest-id products.
 * set_order_woo runs the same checks that get_user_shipping reports and fails on the first problem
 * before any stock is taken, then adds the order and stores its address on the user. payPage holds
 * the server's lock while it checks the hourly key and reads the order.
 */
final class Shop {
    static final Set<String> SIGNED = new HashSet<>(Arrays.asList("get_woo_one_product", "get_woo_one_products_category",
            "get_woo_products_term", "get_woo_products_search", "get_woo_terms", "set_order_woo", "get_order_woo",
            "get_customer_orders_woo", "get_customer_downloads_woo"));
    private static final String[] ADDRESS = {"first_name", "last_name", "company", "address_1", "address_2", "city",
            "state", "postcode", "country", "email", "phone"};
    private final StubServer s;

    Shop(StubServer s) {
        this.s = s;
    }

    private JsonObject shop() {
        return s.db.getAsJsonObject("shop");
    }

    private List<JsonObject> all(String name) {
        return objects(shop().getAsJsonArray(name));
    }

    JsonObject answer(String action, Map<String, String> p) {
        JsonObject r = s.env(action);
        switch (action) {
            case "get_woo_categories": {
                JsonArray cats = new JsonArray();
                cats.add(category(obj("id", -999, "title", "New products")));
                for (JsonObject c : all("categories")) cats.add(category(c));
                Blog.flags(s, r);
                return put(r, "categories", cats, "sliders", Blog.sliders(shop().getAsJsonArray("sliders")),
                        "tags", Blog.eventTags(s.db.getAsJsonArray("event_tags")), "menus", Blog.eventTags(s.db.getAsJsonArray("menus")));
            }
            case "get_woo_one_product": {
                JsonObject o = byId(all("products"), intParam(p, "id", 0));
                if (o == null) throw fail("Product not found");
                return put(r, "product", product(o));
            }
            case "get_woo_one_products_category": {
                String slug = categorySlug(p.getOrDefault("slug", ""));
                return products(r, p, o -> inCategory(o, slug));
            }
            case "get_woo_products_term": {
                String slug = categorySlug(p.getOrDefault("slug_cat", ""));
                JsonObject attr = bySlug(all("attributes"), p.getOrDefault("slug_attr", ""));
                JsonObject term = attr == null ? null : bySlug(objects(attr.getAsJsonArray("terms")), p.getOrDefault("slug_term", ""));
                if (term == null) throw fail("Filter not found");
                return products(r, p, o -> inCategory(o, slug) && hasTerm(o, num(attr, "id", 0), str(term, "name")));
            }
            case "get_woo_products_search": {
                String q = p.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                if (q.isEmpty()) throw fail("Nothing to search for");
                return products(r, p, o -> (str(o, "title") + " " + str(o, "short_description") + " " + str(o, "description")).toLowerCase(Locale.ROOT).contains(q));
            }
            case "get_woo_filters": {
                int id = intParam(p, "id", -1);
                JsonObject cat = byId(all("categories"), id);
                if (id > 0 && cat == null) throw fail("Category not found");
                return put(r, "filters", arr(all("attributes").stream()
                        .filter(a -> all("products").stream().anyMatch(o -> inCategory(o, str(cat, "slug")) && hasTerm(o, num(a, "id", 0), null)))
                        .map(a -> obj("id", num(a, "id", 0), "name", str(a, "name"), "slug", str(a, "slug")))));
            }
            case "get_woo_terms": {
                JsonObject a = byId(all("attributes"), intParam(p, "attr_id", 0));
                if (a == null) throw fail("Filter not found");
                return put(r, "terms", arr(objects(a.getAsJsonArray("terms")).stream().map(t -> put(t.deepCopy(),
                        "count", all("products").stream().filter(o -> hasTerm(o, num(a, "id", 0), str(t, "name"))).count()))));
            }
            case "get_shipping_methods_city": {
                JsonArray methods = new JsonArray();
                for (JsonObject z : all("zones")) {
                    if (has(z, "cities", p.get("city")) || has(z, "states", p.get("state"))) {
                        for (JsonElement id : z.getAsJsonArray("methods"))
                            for (JsonObject m : all("methods")) if (str(m, "method_id").equals(id.getAsString())) methods.add(m);
                        break;
                    }
                }
                return put(r, "shipping", methods, "payment_place", shop().get("payment_place"));
            }
            case "get_user_shipping": {
                JsonObject u = buyer(p), address = address(u == null ? null : u.getAsJsonObject("shipping"));
                if (u != null && str(address, "email").isEmpty()) put(address, "email", str(u, "email"));
                String flag = str(shop(), "update_flag");
                return put(r, "check_orders", checks(objects(new JsonParser().parse(base64(p.get("orders"))).getAsJsonArray())), "shipping", address,
                        "locations", obj("states", flag.equals(p.get("update_states")) ? new JsonArray() : shop().get("states"), "update_flag", flag),
                        "shipping_form", shop().get("shipping_form"));
            }
            case "set_order_woo":
                return put(r, "order", order(buyer(p), p));
            case "get_order_woo": {
                JsonObject o = byId(objects(s.db.getAsJsonArray("orders")), intParam(p, "order_id", 0));
                if (o == null) throw fail("Order not found");
                int customer = num(o, "customer_id", 0);
                if (customer > 0 && customer != num(s.needUser(p), "id", 0)) throw new StubServer.Fail("", true);
                return put(r, "order", o);
            }
            case "get_customer_orders_woo":
                return put(r, "orders", arr(orders(customer(p)).stream()));
            case "get_customer_downloads_woo": {
                JsonArray downloads = new JsonArray();
                for (JsonObject o : orders(customer(p))) {
                    if (!o.getAsJsonObject("payment_details").get("paid").getAsBoolean() && !str(o, "status").equals("completed")) continue;
                    for (JsonObject line : objects(o.getAsJsonArray("line_items"))) {
                        JsonObject prod = byId(all("products"), num(line, "product_id", 0));
                        for (JsonObject f : objects(prod == null ? null : prod.getAsJsonArray("downloads")))
                            downloads.add(obj("download_url", str(f, "file"), "download_name", str(f, "name"), "downloads_remaining", "unlimited",
                                    "file", obj("file", str(f, "file"), "name", str(f, "name")), "base_file_name", str(f, "file").replaceAll(".*/", "")));
                    }
                }
                return put(r, "downloads", downloads);
            }
            default:
                throw fail("unknown action");
        }
    }

    /** The user placing an order (null for a guest, when the site allows guests). */
    private JsonObject buyer(Map<String, String> p) {
        if (!"1".equals(p.get("is_guest"))) return s.needUser(p);
        if (!s.site().get("allow_guest").getAsBoolean()) throw fail("Guest checkout is closed");
        return null;
    }

    /** The logged-in user, who must be the customer_id asked for. */
    private JsonObject customer(Map<String, String> p) {
        JsonObject u = s.needUser(p);
        if (intParam(p, "customer_id", -1) != num(u, "id", 0)) throw new StubServer.Fail("", true);
        return u;
    }

    private List<JsonObject> orders(JsonObject user) {
        return objects(s.db.getAsJsonArray("orders")).stream().filter(o -> num(o, "customer_id", 0) == num(user, "id", 0))
                .sorted(Comparator.comparing((JsonObject o) -> num(o, "id", 0)).reversed()).collect(Collectors.toList());
    }

    private String categorySlug(String slug) {
        if (!slug.isEmpty() && bySlug(all("categories"), slug) == null) throw fail("Category not found");
        return slug;
    }

    private JsonObject products(JsonObject r, Map<String, String> p, Predicate<JsonObject> filter) {
        List<JsonObject> list = all("products").stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject o) -> num(o, "id", 0)).reversed()).collect(Collectors.toList());
        r.add("products", StubServer.page(r, list, num(s.site(), "products_per_page", 10), intParam(p, "page", 1), this::product));
        return r;
    }

    /** A shop category as bejo.jsonapi.Category, with its newest products; id -999 stands for all products. */
    private JsonObject category(JsonObject c) {
        String slug = str(c, "slug");
        List<JsonObject> list = all("products").stream().filter(o -> inCategory(o, slug))
                .sorted(Comparator.comparing((JsonObject o) -> num(o, "id", 0)).reversed()).collect(Collectors.toList());
        JsonObject r = obj("id", num(c, "id", 0), "slug", slug, "title", str(c, "title"), "description", str(c, "description"),
                "image", str(c, "image"), "parent", num(c, "parent", 0), "post_count", list.size(), "products", arr(list.stream().limit(6).map(this::product)));
        if (c.has("timedown_in")) put(r, "timedown", StubServer.now() + num(c, "timedown_in", 0));
        return c.has("sliders") ? put(r, "sliders", Blog.sliders(c.getAsJsonArray("sliders"))) : r;
    }

    private static boolean inCategory(JsonObject product, String slug) {
        return slug.isEmpty() || has(product, "cats", slug);
    }

    /** Whether the product has the global attribute, with the term of that name if one is given. */
    private static boolean hasTerm(JsonObject product, int attrId, String term) {
        for (JsonObject a : objects(product.getAsJsonArray("attributes")))
            if (num(a, "id", 0) == attrId && (term == null || has(a, "options", term))) return true;
        return false;
    }

    private static boolean has(JsonObject o, String key, String value) {
        return value != null && o.has(key) && o.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    private static JsonObject bySlug(List<JsonObject> list, String slug) {
        for (JsonObject o : list) if (str(o, "slug").equals(slug)) return o;
        return null;
    }

    /** A product as bejo.woo.Res.ProductModels.Product; ratings come from its reviews (comments). */
    private JsonObject product(JsonObject o) {
        int id = num(o, "id", 0), stock = num(o, "stock", 0);
        boolean managed = o.has("stock");
        JsonArray images = new JsonArray(), attributes = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("images")) images.add(obj("src", s.base + e.getAsString(), "name", str(o, "title")));
        for (JsonObject a : objects(o.getAsJsonArray("attributes"))) {
            JsonObject global = byId(all("attributes"), num(a, "id", 0)), named = global != null ? global : a;
            attributes.add(obj("id", num(a, "id", 0), "name", str(named, "name"), "slug", str(named, "slug"), "position", attributes.size(),
                    "visible", global != null, "variation", global == null, "options", strings(a.getAsJsonArray("options"))));
        }
        double[] ratings = s.list("comments").stream().filter(c -> num(c, "post", 0) == id && c.has("rating"))
                .mapToDouble(c -> c.get("rating").getAsDouble()).toArray();
        // Every product is sent with type "simple", whatever its stored data holds, unlike
        // WooCommerce, where a product can also be variable, grouped or external.
        JsonObject r = obj("id", id, "title", str(o, "title"), "description", str(o, "description"), "short_description", str(o, "short_description"),
                "price", str(o, "price"), "regular_price", str(o, "regular_price"), "type", "simple", "managing_stock", managed,
                "stock_quantity", managed ? stock : 0, "in_stock", !managed || stock > 0, "featured", o.has("featured") && o.get("featured").getAsBoolean(),
                "permalink", s.base + "?product=" + id, "images", images, "attributes", attributes,
                "average_rating", String.format(Locale.US, "%.2f", Arrays.stream(ratings).average().orElse(0)), "rating_count", ratings.length,
                "product_meta", obj("joapp_fealds", GSON.toJson(Blog.fields(o.getAsJsonArray("fields")))));
        if (o.has("weight")) put(r, "weight", str(o, "weight"));
        return o.has("dimensions") ? put(r, "dimensions", o.get("dimensions")) : r;
    }

    /** A ShippingAddress with every field present ("" when unknown). */
    private static JsonObject address(JsonObject from) {
        JsonObject a = new JsonObject();
        for (String k : ADDRESS) a.addProperty(k, str(from, k));
        return str(a, "country").isEmpty() ? put(a, "country", "IR") : a;
    }

    /** One CheckOrder (order_id = the product) for each line that can't be sold as asked. */
    private JsonArray checks(List<JsonObject> lines) {
        JsonArray a = new JsonArray();
        for (JsonObject line : lines) {
            int id = num(line, "product_id", 0), quantity = Math.max(1, num(line, "quantity", 1));
            JsonObject prod = byId(all("products"), id);
            String title = str(prod, "title"), message = null;
            if (prod == null) message = "Product #" + id + " is no longer sold.";
            else if (prod.has("stock") && num(prod, "stock", 0) < quantity)
                message = num(prod, "stock", 0) == 0 ? title + " is out of stock." : "Only " + num(prod, "stock", 0) + " of " + title + " are left.";
            else if (line.has("price") && !str(line, "price").equals(str(prod, "price")))
                message = "The price of " + title + " is now " + str(prod, "price") + ".";
            if (message != null) a.add(obj("order_id", id, "message", message));
        }
        return a;
    }

    /** Places the order of a BillingModel (set_order_woo): checks and takes the stock, keeps and returns the order. */
    private JsonObject order(JsonObject user, Map<String, String> p) {
        JsonObject bill;
        try {
            bill = new JsonParser().parse(URLDecoder.decode(base64(p.get("order")), "UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw fail("Bad order data");
        }
        List<JsonObject> lines = objects(bill.getAsJsonArray("line_items"));
        if (lines.isEmpty()) throw fail("The order is empty");
        JsonArray problems = checks(lines);
        if (problems.size() > 0) throw fail(str(problems.get(0).getAsJsonObject(), "message"));
        long total = 0;
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject prod = byId(all("products"), num(line, "product_id", 0));
            int quantity = Math.max(1, num(line, "quantity", 1));
            if (prod.has("stock")) put(prod, "stock", num(prod, "stock", 0) - quantity);
            items.add(obj("id", items.size() + 1, "product_id", num(prod, "id", 0), "name", str(prod, "title"), "price", str(prod, "price"),
                    "quantity", quantity, "variations", line.has("variations") ? line.get("variations") : new JsonObject()));
            total += amount(str(prod, "price")) * quantity;
        }
        for (JsonObject f : objects(bill.getAsJsonArray("fee_lines"))) total += amount(str(f, "total"));
        for (JsonObject l : objects(bill.getAsJsonArray("shipping_lines"))) total += amount(str(l, "total"));
        JsonObject asked = bill.has("payment_details") && bill.get("payment_details").isJsonObject() ? bill.getAsJsonObject("payment_details") : null;
        boolean paid = asked != null && asked.has("paid") && asked.get("paid").getAsBoolean() && str(asked, "method_id").equals("cod");
        int id = Math.max(100, objects(s.db.getAsJsonArray("orders")).stream().mapToInt(o -> num(o, "id", 0)).max().orElse(0)) + 1;
        JsonObject order = obj("id", id, "order_number", "" + id, "order_key", "wc_order_" + StubServer.md5(id + "/" + System.nanoTime()).substring(0, 13),
                "status", paid ? "processing" : "pending", "customer_id", user == null ? 0 : num(user, "id", 0), "date", LocalDateTime.now().toString(),
                "payment_details", obj("method_id", paid ? "cod" : "", "method_title", paid ? str(asked, "method_title") : "", "paid", paid),
                "line_items", items, "fee_lines", bill.has("fee_lines") ? bill.get("fee_lines") : new JsonArray(),
                "shipping_lines", bill.has("shipping_lines") ? bill.get("shipping_lines") : new JsonArray(),
                "shipping_address", address(bill.getAsJsonObject("shipping_address")), "note", str(bill, "note"), "total", "" + total);
        s.db.getAsJsonArray("orders").add(order);
        if (user != null) user.add("shipping", order.get("shipping_address"));
        return order;
    }

    /** The open_pay_woo page: the order of the link in d, if API_KEY = md5(AK + ts) of this or the last hour. */
    String payPage(Map<String, String> p) {
        synchronized (s) {
            long hour = StubServer.now() - StubServer.now() % 3600;
            String ts = p.getOrDefault("ts", "");
            if (!(ts.equals("" + hour) || ts.equals("" + (hour - 3600))) || !StubServer.md5(str(s.site(), "api_key") + ts).equals(p.get("API_KEY")))
                return html("Payment", "This payment link is wrong or has expired.");
            // d is Base64 that may come not URL-encoded: form decoding then turned its '+' into ' '.
            String[] d;
            try {
                d = new String(Base64.getDecoder().decode(p.getOrDefault("d", "").replace(' ', '+').replaceAll("\\s", "")), StandardCharsets.UTF_8).split("\\{WOO\\}", -1);
            } catch (IllegalArgumentException e) {
                d = new String[0];
            }
            Matcher m = Pattern.compile("order-(pay|received)/(\\d+)/\\?pay_for_order=true&key=(.+)").matcher(d.length == 3 ? d[2] : "");
            if (!m.matches()) return html("Payment", "This payment link is wrong.");
            JsonObject order = null;
            for (JsonObject o : objects(s.db.getAsJsonArray("orders")))
                if (str(o, "order_number").equals(m.group(2)) && str(o, "order_key").equals(m.group(3))) order = o;
            if (order == null) return html("Payment", "Order not found.");
            Map<String, String> login = new HashMap<>();
            login.put("user", d[0]);
            login.put("pass", d[1]);
            JsonObject u = s.user(login);
            int customer = num(order, "customer_id", 0);
            if (customer > 0 && (u == null || num(u, "id", 0) != customer)) return html("Payment", "Please log in again to see this order.");
            StringBuilder b = new StringBuilder("<table>");
            for (JsonObject l : objects(order.getAsJsonArray("line_items")))
                b.append(row(str(l, "name") + " \u00d7 " + num(l, "quantity", 1), amount(str(l, "price")) * num(l, "quantity", 1)));
            for (JsonObject f : objects(order.getAsJsonArray("fee_lines"))) b.append(row(str(f, "title"), amount(str(f, "total"))));
            for (JsonObject l : objects(order.getAsJsonArray("shipping_lines"))) b.append(row(str(l, "method_title"), amount(str(l, "total"))));
            b.append(row("Total", amount(str(order, "total")))).append("</table><p>Status: ").append(esc(str(order, "status"))).append("</p><p>");
            b.append(m.group(1).equals("received") ? "Your order is registered; you pay when it is delivered."
                    : "Online payment is a billing service this test server does not provide: the order stays unpaid.");
            return html("Order #" + str(order, "order_number"), b.append("</p>").toString());
        }
    }

    private static String row(String title, long amount) {
        return "<tr><td>" + esc(title) + "</td><td>" + amount + "</td></tr>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + (body.startsWith("<") ? body : "<p>" + esc(body) + "</p>") + "</body></html>";
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Android Base64 URL_SAFE (line-wrapped, padded) to text. */
    private static String base64(String v) {
        return new String(Base64.getDecoder().decode(v.replaceAll("\\s", "").replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
    }

    private static long amount(String v) {
        try {
            return Math.round(Double.parseDouble(v.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
