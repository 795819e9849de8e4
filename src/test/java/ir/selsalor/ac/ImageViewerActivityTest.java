/*
 * Checks that the image viewer makes one page per image it is given. Images come either from an
 * extra array or, for a deep link, from one URL in the query. The dot indicator shows only when
 * there is more than one page.
 */
package ir.selsalor.ac;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.selsalor.ac.adapters.ImagePagerAdapter;

import static org.junit.Assert.assertEquals;

public class ImageViewerActivityTest extends ServerTest {

    private static ImagePagerAdapter pages(ImageViewerActivity viewer) {
        return (ImagePagerAdapter) ((ViewPager) viewer.findViewById(R.id.imageviewr_imagespager)).getAdapter();
    }

    private String site() {
        return context.getString(R.string.server_url);
    }

    @Test
    public void showsOnePagePerImage() {
        // The images are served by the test server, so their URLs start from its address.
        String[] images = {site() + "img/g1.png", site() + "img/g2.png", site() + "img/g3.png"};
        Intent intent = new Intent(context, ImageViewerActivity.class).putExtra(ImageViewerActivity.IntentKeys.IMAGES, images);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ImagePagerAdapter pages = pages(viewer);
        assertEquals(3, pages.getCount());
        for (int i = 0; i < 3; i++) assertEquals(images[i], pages.getItem(i).URL);
        // With three pages the dots are visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tabDots).getVisibility());
    }

    @Test
    public void deepLinkShowsItsOneImage() {
        String url = site() + "img/g1.png";
        // Uri.encode keeps the URL's own slashes and colon from breaking the link's query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ir.selsalor.ac://image?url=" + Uri.encode(url)));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, link).setup().get();
        assertEquals(1, pages(viewer).getCount());
        assertEquals(url, pages(viewer).getItem(0).URL);
        // A single page hides the dots.
        assertEquals(View.GONE, viewer.findViewById(R.id.tabDots).getVisibility());
    }
}
