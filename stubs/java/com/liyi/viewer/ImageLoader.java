// Stand-in for the ImageViewer library's ImageLoader: loads the image source at a position into the viewer's ImageView.
package com.liyi.viewer;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void displayImage(int position, T src, ImageView imageView);
}
