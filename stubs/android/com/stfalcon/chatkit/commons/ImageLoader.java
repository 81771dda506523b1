// Stand-in for chatkit (com.stfalcon.chatkit, not served): the image loader the lists call for avatars and images.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
