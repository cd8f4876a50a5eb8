// Part of the small working replacement for the synnapps CarouselView, which no registry here
// serves: fills the image view of one page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
