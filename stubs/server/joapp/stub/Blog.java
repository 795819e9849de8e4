/*
 * Stand-in for the WordPress side of the site: the "joapp" JSON API actions that bejo.jsonapi.JsonAPI posts (posts
 * and pages, search, category, author and date lists, the category index, authors, archive dates, comments, users),
 * answered from the data file and the state StubServer keeps. post_type "any" means every type but pages (and
 * search also finds the shop's products, as posts of type "product"); dates are formatted by the PHP date_format
 * the app sends, and "modified" is in epoch seconds, which the app compares as numbers.
 */
package joapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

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

final class Blog {
    static final Set<String> ACTIONS = new HashSet<>(Arrays.asList("get_posts", "get_post", "get_date_posts",
            "get_category_index", "get_category_posts", "get_author_index", "get_author_posts", "get_search_results",
            "get_date_index", "get_user", "register_user", "get_register_link", "submit_comment", "get_comment",
            "get_about", "set_user_nickname"));
    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final StubServer s;

    Blog(StubServer s) {
        this.s = s;
    }

    JsonObject answer(String action, Map<String, String> p) {
        JsonObject r = s.env(action);
        int id = intParam(p, "id", 0);
        switch (action) {
            case "get_posts":
                return posts(r, p, o -> true);
            case "get_search_results": {
                String q = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
                if (q.isEmpty()) throw fail("Nothing to search for");
                return posts(r, p, o -> (str(o, "title") + " " + str(o, "excerpt") + " " + str(o, "content") + " "
                        + str(o, "short_description") + " " + str(o, "description")).toLowerCase(Locale.ROOT).contains(q));
            }
            case "get_author_posts":
                if (byId(s.list("users"), id) == null) throw fail("Author not found");
                return posts(r, p, o -> num(o, "author", 0) == id);
            case "get_category_posts": {
                JsonObject cat = byId(s.list("categories"), id);
                if (cat == null) throw fail("Category not found");
                return posts(put(r, "post_view", view(cat)), p, o -> inCategory(o, id));
            }
            case "get_date_posts": {
                String d = p.getOrDefault("date", "").replaceAll("\\D", "");
                if (d.isEmpty()) throw fail("Bad date");
                return posts(r, p, o -> str(o, "date").replaceAll("\\D", "").startsWith(d));
            }
            case "get_post":
            case "get_about": {
                JsonObject o = byId(s.list("posts"), action.equals("get_about") ? num(s.site(), "about", 0) : id);
                if (o == null) throw fail("Post not found");
                return put(r, "post", post(o, p));
            }
            case "get_comment": {
                JsonObject o = postOrProduct(intParam(p, "post_id", 0));
                JsonArray comments = comments(num(o, "id", 0), p);
                return put(r, "count_total", comments.size(), "post", obj("id", num(o, "id", 0), "title", str(o, "title"),
                        "comment_status", status(o), "comment_count", comments.size(), "comments", comments));
            }
            case "get_category_index":
                flags(s, r);
                return put(r, "categories", arr(s.list("categories").stream().map(this::category)), "sliders", sliders(s.db.getAsJsonArray("sliders")),
                        "menus", eventTags(s.db.getAsJsonArray("menus")), "tags", eventTags(s.db.getAsJsonArray("event_tags")),
                        "post_view", str(s.site(), "post_view"));
            case "get_author_index": {
                JsonArray a = arr(s.list("users").stream().filter(u -> s.list("posts").stream().anyMatch(o -> num(o, "author", 0) == num(u, "id", 0)))
                        .map(u -> author(u, false)));
                return put(r, "authors", a, "count_total", a.size());
            }
            case "get_date_index": {
                TreeSet<String> months = new TreeSet<>(Comparator.reverseOrder());
                for (JsonObject o : s.list("posts")) if (!str(o, "type").equals("page")) months.add(str(o, "date").substring(0, 7));
                JsonArray a = arr(months.stream().map(m -> obj("first", m,
                        "second", YearMonth.parse(m).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)))));
                return put(r, "Dates", a, "count_total", a.size());
            }
            case "get_user":
                return authors(r, s.needUser(p));
            case "register_user":
                return authors(r, register(p));
            case "set_user_nickname": {
                JsonObject u = s.needUser(p);
                String nick = p.getOrDefault("nickname", "").trim();
                if (nick.isEmpty()) throw fail("Empty nickname");
                return authors(r, put(u, "nickname", nick));
            }
            case "get_register_link":
                return put(r, "details", str(s.site(), "register_url"));
            case "submit_comment": {
                JsonObject u = s.needUser(p), o = postOrProduct(intParam(p, "post_id", 0));
                if (!status(o).equals("open")) throw fail("Comments are closed");
                String content = p.getOrDefault("comment_content", "").trim();
                if (content.isEmpty()) throw fail("Empty comment");
                JsonObject c = obj("id", s.list("comments").stream().mapToInt(x -> num(x, "id", 0)).max().orElse(0) + 1, "post", num(o, "id", 0),
                        "user", num(u, "id", 0), "content", content, "date", LocalDateTime.now().format(STORED));
                float rating = Float.parseFloat(p.getOrDefault("rating", "0"));
                if (rating > 0) put(c, "rating", Math.min(5f, rating));
                s.db.getAsJsonArray("comments").add(c);
                return r;
            }
            default:
                throw fail("unknown action");
        }
    }

    /** using_woocommerce, allow_guest and t (the site's clock in seconds), for both category indexes. */
    static void flags(StubServer s, JsonObject r) {
        put(r, "using_woocommerce", s.site().get("using_woocommerce"), "allow_guest", s.site().get("allow_guest"), "t", StubServer.now());
    }

    private JsonObject postOrProduct(int id) {
        JsonObject o = byId(s.list("posts"), id);
        if (o == null) o = byId(objects(s.db.getAsJsonObject("shop").getAsJsonArray("products")), id);
        if (o == null) throw fail("Post not found");
        return o;
    }

    private JsonObject posts(JsonObject r, Map<String, String> p, Predicate<JsonObject> filter) {
        String type = p.getOrDefault("post_type", "any");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : s.list("posts"))
            if ((type.equals("any") ? !str(o, "type").equals("page") : str(o, "type").equals(type)) && filter.test(o)) all.add(o);
        if (str(r, "method").equals("get_search_results") && (type.equals("any") || type.equals("product")))
            for (JsonObject o : objects(s.db.getAsJsonObject("shop").getAsJsonArray("products"))) if (filter.test(o)) all.add(o);
        Comparator<JsonObject> byDate = Comparator.comparing(o -> str(o, "date"));
        all.sort("asc".equalsIgnoreCase(p.get("order")) ? byDate : byDate.reversed());
        put(r, "posts", StubServer.page(r, all, intParam(p, "count", 10), intParam(p, "page", 1), o -> post(o, p)));
        return r.has("post_view") ? r : put(r, "post_view", str(s.site(), "post_view"));
    }

    /** A post (or a product as a post of type "product") with the fields include names, less those of exclude. */
    private JsonObject post(JsonObject o, Map<String, String> p) {
        String fmt = p.getOrDefault("date_format", "Y-m-d H:i:s"), type = o.has("price") ? "product" : str(o, "type");
        boolean product = type.equals("product");
        int id = num(o, "id", 0);
        JsonArray comments = comments(id, p), cats = new JsonArray(), tags = new JsonArray(), attachments = new JsonArray();
        for (JsonElement c : o.has("categories") ? o.getAsJsonArray("categories") : new JsonArray()) cats.add(category(byId(s.list("categories"), c.getAsInt())));
        for (JsonElement t : o.has("tags") ? o.getAsJsonArray("tags") : new JsonArray()) tags.add(tag(byId(s.list("tags"), t.getAsInt())));
        JsonObject r = obj("id", id, "type", type, "slug", str(o, "slug"), "url", type.equals("joapp_intent") ? str(o, "url") : s.base + "?p=" + id,
                "title", str(o, "title"), "title_plain", str(o, "title").replaceAll("<[^>]*>", ""),
                "content", str(o, product ? "description" : "content"), "excerpt", str(o, product ? "short_description" : "excerpt"),
                "date", date(str(o, "date"), fmt), "modified", epoch(str(o, o.has("modified") ? "modified" : "date")),
                "categories", cats, "tags", tags, "comments", comments, "comment_count", comments.size(), "comment_status", status(o),
                "custom_fields", fields(o.getAsJsonArray(product ? "fields" : "custom_fields")), "attachments", attachments);
        JsonObject author = byId(s.list("users"), num(o, "author", 0));
        if (author != null) put(r, "author", author(author, false));
        String thumb = !product ? str(o, "thumb") : o.getAsJsonArray("images").size() > 0 ? o.getAsJsonArray("images").get(0).getAsString() : "";
        if (!thumb.isEmpty()) {
            String url = s.base + thumb;
            put(r, "thumbnail", url, "thumbnail_images", thumbnail(url));
            attachments.add(obj("id", 1000 + id, "url", url, "slug", thumb.replaceAll(".*/|\\..*", ""), "title", str(o, "title"),
                    "mime_type", "image/png", "parent", id, "images", thumbnail(url)));
            put(r, "attachments", attachments);
        }
        String included = p.getOrDefault("include", "").trim();
        Set<String> include = new HashSet<>(Arrays.asList(included.split(",")));
        if (include.contains("thumbnail")) include.add("thumbnail_images");
        for (String k : new ArrayList<>(r.keySet())) if (!included.isEmpty() && !include.contains(k)) r.remove(k);
        for (String k : p.getOrDefault("exclude", "").split(",")) r.remove(k.trim());
        return r;
    }

    /** Custom fields as CustomField: key, title, type and the values as text (an OpenIntent object becomes JSON). */
    static JsonArray fields(JsonArray data) {
        return arr(objects(data).stream().map(f -> put(f.deepCopy(), "value", strings(f.getAsJsonArray("value")))));
    }

    private String status(JsonObject o) {
        return o.has("comment_status") ? str(o, "comment_status") : "open";
    }

    /** Whether the post is in the category or in one of its children. */
    private boolean inCategory(JsonObject o, int id) {
        for (JsonElement c : o.has("categories") ? o.getAsJsonArray("categories") : new JsonArray())
            if (c.getAsInt() == id || num(byId(s.list("categories"), c.getAsInt()), "parent", 0) == id) return true;
        return false;
    }

    private String view(JsonObject cat) {
        return cat.has("post_view") ? str(cat, "post_view") : str(s.site(), "post_view");
    }

    private JsonObject category(JsonObject c) {
        int id = num(c, "id", 0);
        JsonObject r = obj("id", id, "slug", str(c, "slug"), "title", str(c, "title"), "description", str(c, "description"),
                "parent", num(c, "parent", 0), "post_count", s.list("posts").stream().filter(o -> inCategory(o, id)).count(),
                "post_view", view(c), "is_menu", c.has("is_menu") && c.get("is_menu").getAsBoolean(), "image", str(c, "image"));
        return c.has("sliders") ? put(r, "sliders", sliders(c.getAsJsonArray("sliders"))) : r;
    }

    private JsonObject tag(JsonObject t) {
        return obj("id", num(t, "id", 0), "slug", str(t, "slug"), "title", str(t, "title"), "description", str(t, "description"),
                "post_count", s.list("posts").stream().filter(o -> o.has("tags") && o.getAsJsonArray("tags").contains(t.get("id"))).count());
    }

    static JsonArray sliders(JsonArray data) {
        return arr(objects(data).stream().map(o -> obj("url", str(o, "url"), "intent", str(o, "intent"))));
    }

    static JsonArray eventTags(JsonArray data) {
        return arr(objects(data).stream().map(o -> obj("event", str(o, "event"), "icon", str(o, "icon"), "title", str(o, "title"))));
    }

    /** The comments of a post in date order; parent_position is the place of the parent in this list. */
    private JsonArray comments(int postId, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : s.list("comments")) if (num(c, "post", 0) == postId) list.add(c);
        list.sort(Comparator.comparing(c -> str(c, "date")));
        JsonArray a = new JsonArray();
        for (JsonObject c : list) {
            JsonObject u = byId(s.list("users"), num(c, "user", 0));
            int parent = num(c, "parent", 0);
            JsonObject r = obj("id", num(c, "id", 0), "name", u != null ? displayName(u) : str(c, "name"), "url", "",
                    "date", date(str(c, "date"), p.getOrDefault("date_format", "Y-m-d H:i:s")), "content", str(c, "content"),
                    "parent", parent, "parent_position", parent == 0 ? -1 : list.indexOf(byId(list, parent)));
            if (c.has("rating")) put(r, "rating", c.get("rating").getAsFloat());
            a.add(u == null ? r : put(r, "author", author(u, false)));
        }
        return a;
    }

    private JsonObject register(Map<String, String> p) {
        String name = p.getOrDefault("user", "").trim(), pass = p.getOrDefault("pass", ""), mail = p.getOrDefault("mail", "").trim();
        if (!name.matches("[A-Za-z0-9_.\\-]{3,30}")) throw fail("The username needs 3 to 30 letters or digits");
        if (pass.length() < 4) throw fail("The password needs at least 4 characters");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Bad e-mail address");
        for (JsonObject u : s.list("users")) {
            if (str(u, "user").equalsIgnoreCase(name)) throw fail("The username is taken");
            if (str(u, "email").equalsIgnoreCase(mail)) throw fail("The e-mail address is taken");
        }
        JsonObject u = obj("id", s.list("users").stream().mapToInt(x -> num(x, "id", 0)).max().orElse(0) + 1,
                "user", name, "pass", pass, "email", mail, "nickname", name);
        s.db.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonObject authors(JsonObject r, JsonObject user) {
        JsonArray a = new JsonArray();
        a.add(author(user, true));
        return put(r, "authors", a);
    }

    /** An Author; the e-mail only goes to the user himself. */
    private JsonObject author(JsonObject u, boolean self) {
        return obj("id", num(u, "id", 0), "slug", str(u, "user"), "name", displayName(u), "first_name", str(u, "first_name"),
                "last_name", str(u, "last_name"), "nickname", str(u, "nickname"), "url", s.base + "author/" + str(u, "user") + "/",
                "description", str(u, "description"), "email", self ? str(u, "email") : "",
                "avatar", thumbnail(s.base + "img/avatar" + num(u, "id", 0) + ".png"));
    }

    private static String displayName(JsonObject u) {
        String full = (str(u, "first_name") + " " + str(u, "last_name")).trim();
        return full.isEmpty() ? str(u, "nickname") : full;
    }

    /** A Thumbnail whose sizes all name the same generated 64x64 image. */
    private static JsonObject thumbnail(String url) {
        JsonObject t = new JsonObject();
        for (String size : new String[]{"full", "thumbnail", "medium", "large", "post_thumbnail"})
            t.add(size, obj("url", url, "width", 64, "height", 64));
        return t;
    }

    /** A stored "yyyy-MM-dd HH:mm" date in epoch seconds, "" for none. */
    private static String epoch(String stored) {
        return stored.isEmpty() ? "" : "" + LocalDateTime.parse(stored, STORED).toEpochSecond(java.time.ZoneOffset.UTC);
    }

    /** Formats a stored "yyyy-MM-dd HH:mm" date by a PHP date format (d j S F M m n Y y H G i s D l, \ escapes). */
    static String date(String stored, String fmt) {
        if (stored.isEmpty()) return "";
        LocalDateTime d = LocalDateTime.parse(stored, STORED);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < fmt.length(); i++) {
            int day = d.getDayOfMonth();
            switch (fmt.charAt(i)) {
                case 'd': b.append(String.format("%02d", day)); break;
                case 'j': b.append(day); break;
                case 'S': b.append(day / 10 == 1 ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th"); break;
                case 'F': b.append(d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH)); break;
                case 'M': b.append(d.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)); break;
                case 'm': b.append(String.format("%02d", d.getMonthValue())); break;
                case 'n': b.append(d.getMonthValue()); break;
                case 'Y': b.append(d.getYear()); break;
                case 'y': b.append(String.format("%02d", d.getYear() % 100)); break;
                case 'H': b.append(String.format("%02d", d.getHour())); break;
                case 'G': b.append(d.getHour()); break;
                case 'i': b.append(String.format("%02d", d.getMinute())); break;
                case 's': b.append(String.format("%02d", d.getSecond())); break;
                case 'D': b.append(d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)); break;
                case 'l': b.append(d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH)); break;
                case '\\': if (++i < fmt.length()) b.append(fmt.charAt(i)); break;
                // Letters outside those handled above, such as a, A, g, h, N or U, are copied as
                // they stand here, whereas PHP's date() formats them.
                default: b.append(fmt.charAt(i));
            }
        }
        return b.toString();
    }
}
