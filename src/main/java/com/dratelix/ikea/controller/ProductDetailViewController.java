/*
 * Shows a product detail page that sits on a web view bridge. A photo carousel is pinned above the
 * web content, and a compact product card header slides in from the top once the page is scrolled
 * past the carousel. Product data arrives either as a cached product map in the bridge's context
 * data or through the bridge's "update" command. Either way it goes through setupPhotos and then
 * loadPhotos, which rebuild the photo list that the carousel's image listener reads by position.
 * loadView must run before viewDidLoad: loadView creates the slider and the scroll thresholds, and
 * viewDidLoad adds the slider to the screen, creates the header and wires up scroll handling.
 */
package com.dratelix.ikea.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratelix.ikea.activity.GalleryActivity;
import com.dratelix.ikea.activity.RootActivity;
import com.dratelix.ikea.model.ProductDetailPhoto;
import com.dratelix.uikit.ViewController;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import app.page.DismissibleScreen;

import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppUtils;
import app.common.ThemeColors;

import app.search.ProductCardView;

import com.squareup.picasso.Picasso;

import app.datepicker.WebViewBridge;

public class ProductDetailViewController extends BaseOperationController
{
    /**
     * Created in loadView and added to the content container in viewDidLoad; sliderParams is kept
     * so the scroll callback can move the slider by changing its topMargin.
     */
    CarouselView imageSlider;
    RelativeLayout.LayoutParams sliderParams;
    /**
     * Height of the slider in pixels (200dp), also the base both scroll thresholds are measured
     * from.
     */
    int sliderHeight;

    /**
     * Replaced as a whole on each loadPhotos call; the carousel position indexes straight into
     * this list, and the gallery lists are built from it in the same order.
     */
    ArrayList<ProductDetailPhoto> _photos;
    ProductCardView _productHeader;

    /**
     * Scroll thresholds in pixels. At headerGap or less the header hides; from headerRevealGap up
     * it is revealed; between the two it is also hidden.
     */
    int headerGap;
    int headerRevealGap;
    /**
     * Last reveal or hide decision taken by the scroll callback; viewWillAppear reads it and
     * expects viewDidLoad to have set it first.
     */
    Boolean _headerIsVisible;
    /**
     * At most one header animation is held here; it is set back to null when an animation
     * finishes.
     */
    ValueAnimator _animatorScroll;
    /**
     * Sent to the gallery as TITLE; filled from the product's "Family" value.
     */
    String detailPhotoTitle = "";

    /**
     * Moves the compact product header. hide == true slides it up to -90dp and then sets it
     * GONE; false brings it back to VISIBLE. Each animation starts from the current topMargin, so
     * an interrupted slide continues from where it stopped.
     */
    private void headerRevealOrHide(final Boolean hide, Boolean withAnim)
    {
        // The params object is changed in place, so the update listeners below move the header
        // without building new layout params.
        final RelativeLayout.LayoutParams lyProductInfoView = (RelativeLayout.LayoutParams) _productHeader.getLayoutParams();
        final int headerHeight = AppUtils.dipToPxRounded(90);

        // Listeners are removed before cancel() because cancelling still fires onAnimationEnd.
        // Otherwise a cancelled hide could set the header GONE during a new reveal, or null out
        // the animator that replaces it.
        if (_animatorScroll != null)
        {
            _animatorScroll.removeAllUpdateListeners();
            _animatorScroll.removeAllListeners();
            _animatorScroll.cancel();
        }

        if (hide)
        {
            if (withAnim)
            {
                _animatorScroll = ValueAnimator.ofInt(lyProductInfoView.topMargin, -headerHeight);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        lyProductInfoView.topMargin = (Integer) animation.getAnimatedValue();
                        _productHeader.requestLayout();
                    }
                });
                _animatorScroll.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // GONE is set only after the slide ends so the header stays visible while
                        // it moves; the scroll callback's visibility checks then see it as hidden.
                        _productHeader.setVisibility(View.GONE);
                        _animatorScroll = null;
                    }
                });
                _animatorScroll.setDuration(300);
                _animatorScroll.start();
            }
            else
            {
                // Without animation the header is only moved off screen; its visibility is left
                // unchanged.
                lyProductInfoView.topMargin = -headerHeight;
            }
        }
        else
        {
            if (withAnim)
            {
                _animatorScroll = ValueAnimator.ofInt(lyProductInfoView.topMargin, 0);
                _animatorScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        lyProductInfoView.topMargin = (Integer) animation.getAnimatedValue();
                        _productHeader.requestLayout();
                    }
                });
                _animatorScroll.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        _animatorScroll = null;
                    }
                });
                _animatorScroll.setDuration(300);
                _animatorScroll.start();
            }
            else
            {
                lyProductInfoView.topMargin = 0;
            }

            // ofInt has already captured the start value, so this assignment only applies until
            // the first update frame writes the animated margin.
            if (withAnim)
                lyProductInfoView.topMargin = -headerHeight;
            _productHeader.requestLayout();
            // Made visible at once so a slide in from above can be seen, and so the scroll
            // callback treats the header as shown.
            _productHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns image names into small and full URLs. For example, the name a.jpg gives the server
     * base followed by /urunler/500_500/a.jpg and /urunler/2000_2000/a.jpg.
     */
    private void loadPhotos(ArrayList<String> photos)
    {
        _photos = new ArrayList<>();

        for (String imageName : photos)
        {
            ProductDetailPhoto productDetailPhoto = new ProductDetailPhoto();

            // The "store.server" setting points the image host at another server.
            productDetailPhoto.smallUrl = String.format(System.getProperty("store.server", "https://cdn.shop.example") + "/urunler/500_500/%s", imageName);
            // Same image name at the larger size; the gallery receives both sizes as parallel
            // lists.
            productDetailPhoto.fullUrl = String.format(System.getProperty("store.server", "https://cdn.shop.example") + "/urunler/2000_2000/%s", imageName);

            _photos.add(productDetailPhoto);
        }

        // Resizes the carousel to the new list; pages are then filled through the image listener
        // set in loadView.
        imageSlider.setPageCount(_photos.size());
        imageSlider.findViewById(com.synnapps.carouselview.R.id.indicatorLayout).requestLayout();

        imageSlider.findViewById(com.synnapps.carouselview.R.id.indicatorLayout).invalidate();
        // The page indicator is hidden when there are zero or one photos.
        imageSlider.findViewById(com.synnapps.carouselview.R.id.indicatorLayout).setVisibility(_photos.size() > 1
                ? View.VISIBLE
                : View.GONE);
    }

    @Override
    public void initExtendedCommands()
    {
        super.initExtendedCommands();

        // Each "update" rebinds the header and rebuilds the photos. The title is taken from
        // "Family" only while it is still unset, so the first value kept here stays until
        // viewWillAppear replaces it.
        glue.register("update", 3, new WebViewBridge.CommandHandler()
        {
            @Override
            public void handle(WebViewBridge.InvokedCommand command)
            {
                _productHeader.bind(command.data);
                setupPhotos(command.data);
                if(detailPhotoTitle.equals("") && command.data.get("Family")!= null){
                    detailPhotoTitle = command.data.get("Family").toString();
                }
            }
        });
    }

    @Override
    protected void loadView()
    {
        shouldShowStoreHeader = true;

        if (navigationController() instanceof DismissibleScreen)
        {
            shouldStickyButton = false;
        }

        super.loadView();

        // The thresholds sit just below the slider. For example, headerGap is 200 + 22 = 222dp and
        // headerRevealGap is 200 + 50 = 250dp, both converted to px.
        sliderHeight = AppUtils.dipToPxRounded(200);
        headerGap = sliderHeight + AppUtils.dipToPxRounded(22);
        headerRevealGap = sliderHeight + AppUtils.dipToPxRounded(50);


        // Built here but attached to the screen only in viewDidLoad, once the content container
        // exists.
        imageSlider = new CarouselView(getContext(), null);
        sliderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sliderHeight);
        sliderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, WebViewBridge.viewId);
        imageSlider.setId(View.generateViewId());

        imageSlider.setFillColor(Color.BLACK);
        imageSlider.setPageColor(Color.GRAY);
        imageSlider.setStrokeColor(Color.TRANSPARENT);

        imageSlider.setIndicatorMarginVertical(AppUtils.dipToPxRounded(100));

        imageSlider.setLayoutParams(sliderParams);
        // Stops automatic paging, so pages change only when the user swipes.
        imageSlider.stopCarousel();

        imageSlider.setImageListener(new ImageListener()
        {
            @Override
            public void setImageForPosition(final int position, ImageView imageView)
            {
                // position is read against the current _photos, which loadPhotos may have replaced
                // since the page count was set.
                final ProductDetailPhoto currentPhoto = _photos.get(position);

                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                Picasso.with(getContext()).load(currentPhoto.smallUrl).into(imageView);

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        // Both lists follow _photos order, so SELECTED_INDEX points at the same
                        // photo in each.
                        ArrayList<String> lowQualityImages = new ArrayList<>();
                        ArrayList<String> highQualityImages = new ArrayList<>();

                        for (ProductDetailPhoto _photo : _photos) {
                            lowQualityImages.add(_photo.smallUrl);
                            highQualityImages.add(_photo.fullUrl);
                        }

                        Intent photoIntent = new Intent(getContext(), GalleryActivity.class);
                        photoIntent.putStringArrayListExtra("LOW_QUALITY_IMAGES ", lowQualityImages);
                        photoIntent.putStringArrayListExtra("HIGH_QUALITY_IMAGES", highQualityImages);
                        photoIntent.putExtra("SELECTED_INDEX", position);
                        photoIntent.putExtra("TITLE", detailPhotoTitle);
                        // Started from the root activity's top instance rather than from this
                        // controller's context.
                        RootActivity.getTopInstance().startActivity(photoIntent);

                    }
                });
            }
        });

        imageSlider.setClickable(true);
    }

    /**
     * Checks Image1 through Image10 in order and skips any that are missing, null or empty when
     * turned into a string. For example, Image1 "a", Image2 "" and Image3 "c" give ["a", "c"]. A
     * null map gives an empty list, which still goes to loadPhotos and leaves the carousel with
     * zero pages. A non-empty value that is not a String fails the cast.
     */
    void setupPhotos(HashMap<String, Object> productProperties)
    {
        ArrayList<String> photos = new ArrayList<>();

        if (productProperties != null)
        {
            if (productProperties.containsKey("Image1") && productProperties.get("Image1") != null && productProperties.get("Image1").toString().length() > 0)
                photos.add((String) productProperties.get("Image1"));

            if (productProperties.containsKey("Image2") && productProperties.get("Image2") != null && productProperties.get("Image2").toString().length() > 0)
                photos.add((String) productProperties.get("Image2"));

            if (productProperties.containsKey("Image3") && productProperties.get("Image3") != null && productProperties.get("Image3").toString().length() > 0)
                photos.add((String) productProperties.get("Image3"));

            if (productProperties.containsKey("Image4") && productProperties.get("Image4") != null && productProperties.get("Image4").toString().length() > 0)
                photos.add((String) productProperties.get("Image4"));

            if (productProperties.containsKey("Image5") && productProperties.get("Image5") != null && productProperties.get("Image5").toString().length() > 0)
                photos.add((String) productProperties.get("Image5"));

            if (productProperties.containsKey("Image6") && productProperties.get("Image6") != null && productProperties.get("Image6").toString().length() > 0)
                photos.add((String) productProperties.get("Image6"));

            if (productProperties.containsKey("Image7") && productProperties.get("Image7") != null && productProperties.get("Image7").toString().length() > 0)
                photos.add((String) productProperties.get("Image7"));

            if (productProperties.containsKey("Image8") && productProperties.get("Image8") != null && productProperties.get("Image8").toString().length() > 0)
                photos.add((String) productProperties.get("Image8"));

            if (productProperties.containsKey("Image9") && productProperties.get("Image9") != null && productProperties.get("Image9").toString().length() > 0)
                photos.add((String) productProperties.get("Image9"));

            if (productProperties.containsKey("Image10") && productProperties.get("Image10") != null && productProperties.get("Image10").toString().length() > 0)
                photos.add((String) productProperties.get("Image10"));
        }

        loadPhotos(photos);
    }

    @Override
    public void viewDidLoad()
    {
        super.viewDidLoad();

        ((ViewGroup) glue.webView).setBackgroundColor(Color.WHITE);
        glue.webView.setOnScrollChangedCallback(new WebViewBridge.ScrollListener()
        {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY)
            {
                // The slider moves with the page. For example, a scroll of y = 100 px sets
                // topMargin to -100, so the slider is pulled up by the same amount.
                sliderParams.topMargin = -y;
                imageSlider.requestLayout();

                // Scroll handling only applies once the page is past headerRevealGap or while the
                // header is still on screen.
                if (y > headerRevealGap || _productHeader.getVisibility() == View.VISIBLE)
                {
                    // Past headerRevealGap with the header already shown, there is nothing to change.
                    if (y > headerRevealGap && _productHeader.getVisibility() == View.VISIBLE)
                        return;

                    // At 222dp of scroll or less the header slides away again.
                    if (y <= headerGap)
                    {
                        headerRevealOrHide(true, true);
                    }
                    else
                    {
                        // Between the two thresholds (over 222dp and under 250dp of scroll) the
                        // header hides. At exactly headerRevealGap this branch is reached only
                        // while the header is visible, and the reveal is then restarted.
                        if (y >= headerRevealGap)
                        {
                            headerRevealOrHide(false, true);
                            // Recorded so viewWillAppear can bring the header back when the screen
                            // returns.
                            _headerIsVisible = true;
                        }
                        else
                        {
                            // Hiding is animated again even if a hide is already running;
                            // headerRevealOrHide cancels the previous animation first.
                            headerRevealOrHide(true, true);
                            _headerIsVisible = false;
                        }
                    }
                }
            }
        });

        // The slider goes into the content container, while the header below goes into
        // container(), so the two have different parents.
        contentContainer().addView(imageSlider);

        // Created once; if viewDidLoad runs again, the existing header and its listeners are kept.
        if (_productHeader == null)
        {
            _productHeader = new ProductCardView(getContext());
            _productHeader.isCompact = true;

            final int headerHeight = AppUtils.dipToPxRounded(90);

            RelativeLayout.LayoutParams lyProductInfoView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);

            // Starts a full header height above the top, the same position the hide animation ends
            // at.
            lyProductInfoView.topMargin = -headerHeight;
            lyProductInfoView.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            _headerIsVisible = false;

            // Animates changes to the card's own children; the slide itself is done by
            // headerRevealOrHide.
            _productHeader.setLayoutTransition(new LayoutTransition());
            _productHeader.setLayoutParams(lyProductInfoView);

            _productHeader.getAddButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the header's add button forwards an "add" event to the web page
                    // through the bridge.
                    glue.trigger("add");
                }
            });
            // Binding the cached product now fills the header before any "update" command arrives.
            if (glue.contextData.containsKey("cachedProduct"))
            {
                _productHeader.bind((HashMap<String, Object>) glue.contextData.get("cachedProduct"));
            }
            // List mode is checked first, so it wins when both mode keys are present.
            if (glue.contextData.containsKey("isListMode"))
            {
                _productHeader.getAddButton().setText("\uE914");
                _productHeader.applyAddButtonColors(Color.BLACK, ThemeColors.colorYellow);
            }
            else if (glue.contextData.containsKey("isCartMode"))
            {
                _productHeader.getAddButton().setText("\uE935");
                _productHeader.applyAddButtonColors(Color.WHITE, ThemeColors.colorBlue);
            }

            container().addView(_productHeader);
        }

        // Photos come from the cached product straight away; a later "update" command replaces
        // them.
        if (glue.contextData.containsKey("cachedProduct"))
            setupPhotos((HashMap<String, Object>) glue.contextData.get("cachedProduct"));

        // Applies the indicator visibility again after the slider has been added to the screen.
        if(_photos != null && imageSlider != null && imageSlider.findViewById(com.synnapps.carouselview.R.id.indicatorLayout) != null)
            imageSlider.findViewById(com.synnapps.carouselview.R.id.indicatorLayout).setVisibility(_photos.size() > 1
                    ? View.VISIBLE
                    : View.GONE);
    }

    @Override
    public void viewWillAppear(ViewController from, Boolean animated)
    {
        super.viewWillAppear(from, animated);
        // Restores the header only if the last scroll decision revealed it, animating only when
        // the transition itself is animated.
        if (_headerIsVisible)
            headerRevealOrHide(false, animated);

        imageSlider.invalidate();
        // On each appearance the title is overwritten from the cached product's "Family", unlike
        // "update", which fills it only while it is empty.
        if(glue.contextData.get("cachedProduct") != null && glue.contextData.get("cachedProduct") instanceof HashMap
                && ((HashMap<String, Object>)glue.contextData.get("cachedProduct")).get("Family") != null){
            detailPhotoTitle = ((HashMap<String, Object>) glue.contextData.get("cachedProduct")).get("Family").toString();
        }
    }

    @Override
    public void viewWillDisappear(ViewController to, Boolean animated)
    {
        super.viewWillDisappear(to, animated);
    }
}
