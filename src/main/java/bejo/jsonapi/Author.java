package bejo.jsonapi;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Holds a post author's profile fields and chooses which avatar URL to show.
 */
public class Author {
    public Thumbnail avatar = new Thumbnail();
    public String description = "";
    public String email = "";
    public String first_name = "";
    public int id;
    public String last_name = "";
    public String name = "";
    public String nickname = "";
    public String slug = "";
    public String url = "";

    /**
     * Example: a null author with large true gives the s=1024 default URL and with large false
     * gives s=80. An author with an avatar gives its full or thumbnail URL.
     */
    public static String getAvatarURL(Author author, boolean large) {
        String smallDefault = "https://s.gravatar.com/avatar/00d60277d09f7a61d967d693abbecc72?s=80&r=x";
        String largeDefault = "https://s.gravatar.com/avatar/00d60277d09f7a61d967d693abbecc72?s=1024&r=x";
        if (author == null) {
            return large ? largeDefault : smallDefault;
        }
        if (author.avatar != null) {
            return large ? author.avatar.full.url : author.avatar.thumbnail.url;
        }
        // This branch is reached only when avatar was set to null, for example by a JSON null. It
        // builds a gravatar URL from the email's MD5 hash with the URL-encoded default as d.
        return "https://secure.gravatar.com/avatar/" + JConfig.md5(author.email.trim().toLowerCase(Locale.US)) + "?size=" + (large ? "1024&d=" : "75&d=") + URLEncoder.encode(large ? largeDefault : smallDefault);
    }
}
