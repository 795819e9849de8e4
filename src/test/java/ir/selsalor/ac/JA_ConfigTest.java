package ir.selsalor.ac;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bejo.jsonapi.Author;
import bejo.jsonapi.Comment;
import bejo.jsonapi.Post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JA_ConfigTest {
    private static final String SIZES = "{\"thumbnail\":{\"url\":\"http://s/t.png\"},\"medium\":{\"url\":\"http://s/m.png\"},"
            + "\"post_thumbnail\":{\"url\":\"http://s/p.png\"},\"large\":{\"url\":\"http://s/l.png\"},\"full\":{\"url\":\"http://s/f.png\"}}";

    private static Post post(String json) {
        return new Gson().fromJson(json, Post.class);
    }

    /** The list rows take the small thumbnail (the post's own first), the big images the large one. */
    @Test
    public void thumbnailSizeChoice() {
        Post all = post("{\"thumbnail\":\"http://s/own.png\",\"thumbnail_images\":" + SIZES + "}");
        assertEquals("http://s/own.png", JA_Config.getThumbSmall(all));
        assertEquals("http://s/l.png", JA_Config.getThumbLarg(all));

        // A url of 6 characters or fewer counts as none; the sizes are tried in their order.
        Post some = post("{\"thumbnail\":\"x.png\",\"thumbnail_images\":{\"thumbnail\":{\"url\":\"t.png\"},"
                + "\"medium\":{\"url\":\"http://s/m.png\"},\"large\":{\"url\":\"\"},\"full\":{\"url\":\"http://s/f.png\"}}}");
        assertEquals("http://s/m.png", JA_Config.getThumbSmall(some));
        assertEquals("http://s/f.png", JA_Config.getThumbLarg(some));

        // Without sizes the attachments' images are used: the small choice starts at post_thumbnail.
        Post attached = post("{\"attachments\":[{\"images\":{}},{\"images\":" + SIZES + "}]}");
        assertEquals("http://s/p.png", JA_Config.getThumbSmall(attached));
        assertEquals("http://s/l.png", JA_Config.getThumbLarg(attached));

        assertEquals("http://s/own.png", JA_Config.getThumbLarg(post("{\"thumbnail\":\"http://s/own.png\"}")));
        assertEquals("", JA_Config.getThumbLarg(post("{}")));
        assertEquals("", JA_Config.getThumbSmall(null));
    }

    /** An immutable bitmap resized to its own size comes back as it is, not recycled; a real resize frees it. */
    @Test
    public void resizingToTheSameSizeKeepsTheBitmapUsable() {
        Bitmap bm = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Bitmap same = JA_Config.getResizedBitmap(bm, 4, 2);
        assertFalse(same.isRecycled());
        assertEquals(8, JA_Config.getResizedBitmap(same, 8, 4).getWidth());
        assertTrue(same.isRecycled());
    }

    @Test
    public void authorAndCommentNames() {
        Gson gson = new Gson();
        assertEquals("Demo User", JA_Config.getAuthorName(gson.fromJson(
                "{\"first_name\":\"Demo\",\"last_name\":\"User\",\"nickname\":\"dd\",\"name\":\"demo\"}", Author.class)));
        // First and last name under 4 letters: the longer of nickname and name.
        assertEquals("sara_a", JA_Config.getAuthorName(gson.fromJson(
                "{\"first_name\":\"Al\",\"nickname\":\"sara_a\",\"name\":\"sara\"}", Author.class)));
        assertEquals("sara", JA_Config.getAuthorName(gson.fromJson("{\"nickname\":\"sa\",\"name\":\"sara\"}", Author.class)));
        assertEquals("", JA_Config.getAuthorName(null));

        assertEquals("Sara Ahmadi", JA_Config.getCommentName(gson.fromJson(
                "{\"name\":\"Guest\",\"author\":{\"first_name\":\"Sara\",\"last_name\":\"Ahmadi\"}}", Comment.class)));
        assertEquals("Guest", JA_Config.getCommentName(gson.fromJson("{\"name\":\"Guest\"}", Comment.class)));
        assertEquals("Guest", JA_Config.getCommentName(gson.fromJson("{\"name\":\"Guest\",\"author\":{}}", Comment.class)));
    }
}
