// Stand-in for the ImageViewer library's ImageViewer: hidden until watch(), which shows the image at the
// start position full-size through the loader, zooming in from its thumbnail's ViewData; back closes it.
package com.liyi.viewer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;

import java.util.ArrayList;
import java.util.List;

public class ImageViewer extends FrameLayout {
    private final ImageView imageView;
    private final List<Object> imageData = new ArrayList<>();
    private final List<ViewData> viewData = new ArrayList<>();
    private ImageLoader<Object> imageLoader;
    private int startPosition;

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        setClickable(true);
        setVisibility(GONE);
    }

    public void setImageData(List<?> list) {
        imageData.clear();
        imageData.addAll(list);
    }

    @SuppressWarnings("unchecked")
    public void setImageLoader(ImageLoader<?> loader) {
        imageLoader = (ImageLoader<Object>) loader;
    }

    public void setStartPosition(int position) {
        startPosition = position;
    }

    public void setViewData(List<ViewData> list) {
        viewData.clear();
        viewData.addAll(list);
    }

    public void watch() {
        // Only the image at the start position is ever loaded, and this stub has no paging, unlike
        // the library's viewer, which lets the user swipe between all the entries of imageData.
        imageLoader.displayImage(startPosition, imageData.get(startPosition), imageView);
        setVisibility(VISIBLE);
        if (startPosition >= viewData.size()) return;
        final ViewData from = viewData.get(startPosition);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (getWidth() == 0 || getHeight() == 0) return true;
                int[] location = new int[2];
                getLocationOnScreen(location);
                imageView.setPivotX(0);
                imageView.setPivotY(0);
                imageView.setScaleX(from.getTargetWidth() / (float) getWidth());
                imageView.setScaleY(from.getTargetHeight() / (float) getHeight());
                imageView.setTranslationX(from.getTargetX() - location[0]);
                imageView.setTranslationY(from.getTargetY() - location[1]);
                imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(250).start();
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || getVisibility() != VISIBLE) return false;
        imageView.animate().cancel();
        imageView.setImageDrawable(null);
        setVisibility(GONE);
        return true;
    }
}
