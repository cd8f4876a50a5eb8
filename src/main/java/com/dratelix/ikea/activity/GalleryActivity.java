/*
 * Shows a full-screen, swipeable image gallery with a thumbnail strip, a close button and a share
 * button. onCreate reads two parallel URL lists, low and high quality, from the intent; after a
 * restore while WebResourceHost is not loaded, it reads them from saved state and opens the
 * splash. For each page the adapter adds a thumbnail in page order and shows the low-quality image
 * as a preview. It then swaps in the full image and caches that bitmap by position. setPrimaryItem
 * enlarges the selected page's thumbnail. Share writes the cached bitmap of the current page to a
 * PNG file and opens it.
 */
package com.dratelix.ikea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dratelix.ikea.util.IkeaIcon;
import com.dratelix.uikit.FontRegistry;
import com.dratelix.uikit.NavigationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import callback.ActivityCallbackHost;
import callback.ActivityResultCallback;
import app.files.FileOpener;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.api2.WebResourceHost;
import app.common.ImageFiles;

public class GalleryActivity extends NavigationActivity implements ActivityCallbackHost{

    /**
     * Indexed by page position alongside highQualityImages. It needs at least as many entries as
     * getCount returns, because instantiateItem reads both lists at each position.
     */
    private ArrayList<String> lowQualityImages;
    private ArrayList<String> highQualityImages;

    private ViewPager viewPager;
    private LinearLayout thumbnailContainer;
    private TextView backButton, shareButton, titleView;
    /**
     * Holds only full-quality bitmaps that finished loading, keyed by page. Share does nothing for
     * a page missing here.
     */
    private HashMap<Integer, Bitmap> bitmapCache;
    /**
     * Sorted by page position, so headMap gives a thumbnail's index in the strip.
     */
    private TreeMap<Integer, ImageView> imageViews;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Set by callers through setActivityResultCallback; it is completed and cleared once a result
     * for request 501 arrives.
     */
    private ActivityResultCallback pendingCallback;
    /**
     * Replaced by the image count when the list is non-empty, so every page stays alive and
     * instantiateItem runs once per position. setPrimaryItem looks thumbnails up by page position.
     */
    private int pageLimit = 6;

    @Override
    public void setActivityResultCallback(ActivityResultCallback callback) {
        this.pendingCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is printed, and the event is reported as
        // handled instead of propagating.
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }

    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private ImageView currentThumb;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The page count follows the high-quality list, while pageLimit is sized from the
            // low-quality list.
            return highQualityImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page root as the key. The root of
            // item_product_gallery must therefore be a LinearLayout, or this cast and the one in
            // destroyItem fail.
            return view == ((LinearLayout) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The thumbnail for this position must already exist, because highlightThumb
            // dereferences it without a null check.
            highlightThumb(imageViews.get(position));
        }

        private void highlightThumb(ImageView thumb) {
            int padding = thumbnailContainer.getPaddingTop();
            // Thumb size is the pager's bottom margin minus the strip's top and bottom padding.
            // For example, a margin of 300 px with a padding of 20 px gives 260 px.
            int size = ((FrameLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin - padding * 2;


            if (currentThumb != null) {
                // The previously selected thumb returns to the normal size, 50 px smaller (210 px
                // in the example above), with 1 px padding.
                currentThumb.setPadding(1, 1, 1, 1);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size - 50, size - 50);
                lp.setMargins(0, 0, padding, 0);
                currentThumb.setLayoutParams(lp);
            }

            currentThumb = thumb;
            // The selected thumb gets 5 px padding at full size, so its grey background frames it.
            currentThumb.setPadding(5, 5, 5, 5);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, padding, 0);
            currentThumb.setLayoutParams(lp);

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = inflater.inflate(app.default_app.R.layout.item_product_gallery, container, false);
            container.addView(itemView);

            int padding = thumbnailContainer.getPaddingTop();
            int size = ((FrameLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin - padding * 2;

            // New thumbs start at the unselected size used by highlightThumb.
            ViewGroup.MarginLayoutParams thumbParameters = new LinearLayout.LayoutParams(size - 50, size - 50);
            thumbParameters.setMargins(0, 0, padding, 0);

            ImageView imageView = new ImageView(context);
            imageView.setBackgroundColor(Color.argb(255, 125, 125, 125));
            imageView.setPadding(1, 1, 1, 1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(thumbParameters);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            // The pager makes the selected page first, then its neighbours: each thumbnail is kept
            // and placed by its page position.
            imageViews.put(position, imageView);
            // Because headMap is exclusive, this counts the thumbs with a lower position. For
            // example, if pages are created in the order 3, 2, 4, thumb 3 goes in at 0, thumb 2 at
            // 0, and thumb 4 at 2, ending as 2, 3, 4.
            thumbnailContainer.addView(imageView, imageViews.headMap(position).size());

            final SubsamplingScaleImageView imageFull = (SubsamplingScaleImageView) itemView.findViewById(app.default_app.R.id.imageView);
            final SubsamplingScaleImageView imagePreview = (SubsamplingScaleImageView) itemView.findViewById(app.default_app.R.id.imagePreview);

            // The low-quality image loads into the thumbnail. On success its bitmap is also shown
            // as the page preview. On success or error, the full image load is started next.
            Picasso.with(context).load(lowQualityImages.get(position)).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
                    imagePreview.setImage(ImageSource.bitmap(bd.getBitmap()));

                    loadFullImage(highQualityImages.get(position), imageFull, imagePreview, position);
                }

                @Override
                public void onError() {
                    loadFullImage(highQualityImages.get(position), imageFull, imagePreview, position);
                }
            });

            return itemView;
        }

        private void loadFullImage(String url, final SubsamplingScaleImageView imageView, final SubsamplingScaleImageView imagePreview, final int position) {

            // An off-screen ImageView used only as Picasso's target; its drawable supplies the
            // full bitmap.
            final ImageView thumb = new ImageView(context);

            Picasso.with(context).load(url).into(thumb, new Callback() {
                @Override
                public void onSuccess() {
                    // The preview is hidden only after the full image has arrived. If the load
                    // fails, the preview stays visible and nothing is cached, so this page cannot
                    // be shared.
                    imagePreview.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    BitmapDrawable bd = (BitmapDrawable) thumb.getDrawable();
                    imageView.setImage(ImageSource.bitmap(bd.getBitmap()));

                    // Caching the bitmap under this position is what enables share for the page.
                    bitmapCache.put(position, bd.getBitmap());
                }

                @Override
                public void onError() {

                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the page view is removed; its thumbnail and cached bitmap stay.
            container.removeView((LinearLayout) object);
        }
    }

    private void setupViews() {

        // The adapter reads the list fields, so they must already be set when this runs.
        setContentView(app.default_app.R.layout.activity_gallery);

        viewPager = (ViewPager) findViewById(app.default_app.R.id.viewPagerGallery);
        thumbnailContainer = (LinearLayout) findViewById(app.default_app.R.id.containerThumbs);
        backButton = (TextView) findViewById(app.default_app.R.id.backButton);
        backButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        backButton.setText(IkeaIcon.CLOSE);

        shareButton = (TextView) findViewById(app.default_app.R.id.shareButton);
        shareButton.setTypeface(FontRegistry.getInstance().findByName("IkeaMobile").getTypeface());
        shareButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        shareButton.setText(IkeaIcon.SHARE);

        titleView = (TextView) findViewById(app.default_app.R.id.pageTitle);
        titleView.setTypeface(FontRegistry.getInstance().findByFamily("Verdana-Bold").getTypeface());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        if (getIntent().getStringExtra("TITLE") != null) {
            titleView.setText(getIntent().getStringExtra("TITLE"));
        }

        bitmapCache = new HashMap<Integer, Bitmap>();

        imageViews = new TreeMap<Integer, ImageView>();

        pagerAdapter = new ImagePagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);

        if (lowQualityImages.size() > 0) {
            pageLimit = lowQualityImages.size();
        }

        // With pageLimit equal to the image count, the pager keeps every page alive and creates
        // each one once.
        viewPager.setOffscreenPageLimit(pageLimit);

        // Posting the call selects the starting page after the current message finishes, jumping
        // without animation to SELECTED_INDEX, or page 0 if it is absent.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(getIntent().getIntExtra("SELECTED_INDEX", 0), false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (bitmapCache.get(viewPager.getCurrentItem()) != null) {
                    Bitmap bitmap = bitmapCache.get(viewPager.getCurrentItem());

                    // Each share writes a new file named with the current milliseconds, for
                    // example share_image_1700000000000.png, under the app's external "cacheImage"
                    // directory.
                    File cacheFile = new File(getExternalFilesDir("cacheImage"), String.format(Locale.US,"share_image_%d.png", System.currentTimeMillis()));

                    // The file is opened only if the bitmap was written; otherwise the failure is
                    // just logged.
                    if (ImageFiles.saveBitmap(bitmap, cacheFile)) {
                        FileOpener.open(GalleryActivity.this, cacheFile, "image/*",false);
                    } else {
                        Log.e("GalleryActivity", "Bitmap could not write to file and could not share.");
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The restore path in onCreate skips setupViews; the views are built here when request 2
        // returns RESULT_OK.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setupViews();
        }

        super.onActivityResult(requestCode, resultCode, data);

        // The pending callback fires once for request 501 and is then cleared, so a later result
        // cannot trigger it again.
        if (requestCode == 501 && pendingCallback != null) {
            pendingCallback.onComplete();
            pendingCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setStatusBarColor(0xffffffff);
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // There are three outcomes. A loaded host reads the lists from the intent and builds the
        // views. An unloaded host without saved state closes the screen. An unloaded host with
        // saved state restores the lists and opens the splash, leaving the views unbuilt.
        if (!WebResourceHost.getSharedInstance().getLoaded()) {
            if (savedInstanceState == null) {
                finish();
            } else {
                // The low-quality key includes a trailing space and is used with that exact
                // spelling in every put and get.
                lowQualityImages = (ArrayList<String>) savedInstanceState.getSerializable("LOW_QUALITY_IMAGES ");
                highQualityImages = (ArrayList<String>) savedInstanceState.getSerializable("HIGH_QUALITY_IMAGES");
                WebResourceHost.getSharedInstance().openSplash(GalleryActivity.this);
            }
        } else {
            lowQualityImages = (ArrayList<String>) getIntent().getSerializableExtra("LOW_QUALITY_IMAGES ");
            highQualityImages = (ArrayList<String>) getIntent().getSerializableExtra("HIGH_QUALITY_IMAGES");
            setupViews();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both lists are saved so the restore path in onCreate can rebuild the gallery.
        outState.putSerializable("LOW_QUALITY_IMAGES ", lowQualityImages);
        outState.putSerializable("HIGH_QUALITY_IMAGES", highQualityImages);
    }
}
