/*
 * Checks CustomField parsing and its filters on one JSON list of five fields: a download, a video
 * whose first value is blank, a video with only blank values, an app-launch field holding escaped
 * JSON, and a text. The same list is read from a product's meta text and from a post's
 * custom_fields, and both readings must agree.
 */
package bejo.jsonapi;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import bejo.woo.Res.ProductModels.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldTest {
    /**
     * The order is relied on below: 0 manual (tag 7), 1 clip (no tag), 2 blank, 3 shop (tag 7), 4
     * spec (tag 8).
     */
    private static final String FIELDS = "[{\"key\":\"manual\",\"title\":\"Manual\",\"type\":\"Download\",\"value\":[\"http://s/m.pdf\"],\"TagID\":7},"
            + "{\"key\":\"clip\",\"title\":\"Clip\",\"type\":\"Video\",\"value\":[\" \",\"http://s/c.mp4\"]},"
            + "{\"key\":\"blank\",\"title\":\"Blank\",\"type\":\"Video\",\"value\":[\"\",\"  \"]},"
            + "{\"key\":\"shop\",\"title\":\"Shop\",\"type\":\"IntentJoApp\",\"value\":[\"{\\\"activity\\\":\\\"store.StoreActivity\\\"}\"],\"TagID\":7},"
            + "{\"key\":\"spec\",\"title\":\"Battery\",\"type\":\"Text\",\"value\":[\"4000 mAh\"],\"TagID\":8}]";

    /** A product carries its fields as a JSON text in product_meta.joapp_fealds, a post as a list. */
    @Test
    public void parsesProductAndPostFields() {
        Product product = new Gson().fromJson("{\"id\":40,\"product_meta\":{\"joapp_fealds\":" + new Gson().toJson(FIELDS) + "}}", Product.class);
        List<CustomField> fromProduct = CustomField.jsonToCustomFields((String) product.product_meta.get("joapp_fealds"));
        Post post = new Gson().fromJson("{\"id\":10,\"custom_fields\":" + FIELDS + "}", Post.class);

        // A raw array lets both lists run through the same checks.
        for (List<CustomField> fields : new List[]{fromProduct, post.custom_fields}) {
            assertEquals(5, fields.size());
            CustomField shop = fields.get(3);
            assertEquals(CustomField.TypeField.IntentJoApp, shop.type);
            assertEquals("Shop", shop.title);
            assertEquals("{\"activity\":\"store.StoreActivity\"}", shop.value.get(0));
            assertEquals(7, fields.get(0).TagID);
            // A field without a TagID reads as -1.
            assertEquals(-1, fields.get(1).TagID);
        }
        // A post without custom_fields gets an empty list rather than null.
        assertTrue(new Gson().fromJson("{\"id\":11}", Post.class).custom_fields.isEmpty());
        // Text that is not JSON gives null.
        assertNull(CustomField.jsonToCustomFields("not json"));
    }

    /** The type filters keep the fields of a type with a value that isn't blank; findFromTag takes the first of a tag. */
    @Test
    public void filtersByTypeAndTag() {
        List<CustomField> fields = CustomField.jsonToCustomFields(FIELDS);

        // "blank" is left out because all its values are blank; "clip" stays because one of its
        // values is not.
        List<CustomField> videos = CustomField.getVideos(fields);
        assertEquals(1, videos.size());
        assertEquals("clip", videos.get(0).key);
        assertEquals("spec", CustomField.getTexts(fields).get(0).key);
        assertEquals("manual", CustomField.getDownloads(fields).get(0).key);
        assertTrue(CustomField.getImages(fields).isEmpty());
        // A null list gives an empty result.
        assertTrue(CustomField.getAudios(null).isEmpty());

        assertTrue(CustomField.existVideo(fields));
        assertTrue(CustomField.existIntentJoApp(fields));
        assertFalse(CustomField.existImage(fields));
        assertFalse(CustomField.existWebView(fields));
        // subList(2, 3) holds only the "blank" field.
        assertFalse(CustomField.existVideo(fields.subList(2, 3))); // a blank-only field
        assertFalse(CustomField.existText(new ArrayList<CustomField>()));

        // manual and shop both have tag 7; the one earlier in the list is returned, and a tag
        // nobody has gives null.
        assertSame(fields.get(0), CustomField.findFromTag(fields, 7));
        assertSame(fields.get(4), CustomField.findFromTag(fields, 8));
        assertNull(CustomField.findFromTag(fields, 9));
    }
}
