/*
 * Drives the gallery from start to finish. It opens a product page through the shared helper, taps
 * the second carousel photo, and launches the activity by hand from the intent the product page
 * started. It then polls until both pages show a loaded, zoomable full photo, and checks the
 * title, the current page and the thumbnail highlight. Finally it taps the first thumbnail,
 * shares, and presses back. The share step depends on the page that is current after the thumbnail
 * tap, so the steps must stay in this order.
 */
package com.dratelix.ikea.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dratelix.ikea.controller.ProductDetailViewControllerTest;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.default_app.R;
import host.Host;
import host.ServedTest;
import host.Views;

/** J37: GalleryActivity pages zoomable photos with thumbnails, shares the current photo through the FileProvider, and goes back. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest extends ServedTest {
    /**
     * Wraps the launched activity and the stepping of the app; JUnit builds a new test instance
     * per test method, so each test gets a fresh one.
     */
    private final Host host = new Host();

    // J37
    @Test
    public void galleryPagesPhotosSharesTheCurrentOneAndGoesBack() throws Exception {
        // opened from a product page, on its second photo
        host.launchApp();
        ProductDetailViewControllerTest.productPage(host);
        CarouselView photos = Views.find(host.activity.getWindow().getDecorView(), CarouselView.class).get(0);
        // Index 1 is the second carousel photo, so the gallery is expected to open on page 1, as
        // asserted below.
        Views.find(photos, ImageView.class).get(1).performClick();
        // The product page only starts the gallery; the intent is taken from the shadow and
        // launched by hand so its extras reach GalleryActivity.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        GalleryActivity gallery = (GalleryActivity) host.launch(intent);
        ViewPager pager = gallery.findViewById(R.id.viewPagerGallery);
        // each page shows its thumbnail, then the full photo (zoomable); the loader delivers in delayed batches
        long shown = 0;
        // Polls for up to 30 seconds of wall-clock time and advances the main looper by 250 ms
        // each round, because the images arrive in delayed batches. The loop stops early once two
        // pages qualify.
        for (long end = System.currentTimeMillis() + 30000; shown < 2 && System.currentTimeMillis() < end; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))) {
            host.step();
            // A page counts only when its view is visible, holds an image and allows zoom, which
            // means the full photo has replaced the thumbnail.
            shown = Views.find(pager, SubsamplingScaleImageView.class).stream()
                    .filter(v -> v.getId() == R.id.imageView && v.getVisibility() == View.VISIBLE && v.hasImage() && v.isZoomEnabled()).count();
        }
        // If the deadline passes first, shown stays below 2 and this fails.
        assertEquals(2, shown);
        assertEquals("LINNEA", ((TextView) gallery.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        LinearLayout thumbs = gallery.findViewById(R.id.containerThumbs);
        assertEquals(2, thumbs.getChildCount());
        assertTrue(((ImageView) thumbs.getChildAt(1)).getDrawable() != null);
        // A padding of 5 marks the selected thumbnail; the unselected one has a padding of 1, as
        // checked after the tap.
        assertEquals(5, thumbs.getChildAt(1).getPaddingLeft()); // the current photo's thumbnail is highlighted
        // Tapping a thumbnail moves the pager to that page and moves the highlight with it.
        thumbs.getChildAt(0).performClick();
        host.step();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(5, thumbs.getChildAt(0).getPaddingLeft());
        assertEquals(1, thumbs.getChildAt(1).getPaddingLeft());

        gallery.findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is the actual ACTION_SEND.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the fileprovider authority and the cacheImage
        // path, with digits in the PNG file name.
        assertTrue(photo.toString(), photo.toString().matches("content://com\\.dratelix\\.ikea\\.fileprovider/cacheImage/share_image_\\d+\\.png"));
        // Reading one byte shows that the provider resolves the URI to a file with content.
        assertTrue(gallery.getContentResolver().openInputStream(photo).read() >= 0);

        gallery.findViewById(R.id.backButton).performClick();
        // Back finishes the gallery activity itself.
        assertTrue(gallery.isFinishing());
    }
}
