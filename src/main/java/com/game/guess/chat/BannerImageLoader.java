/*
 * Glide image loader for the banner widget: each slide's path is loaded into its ImageView, with a
 * default placeholder shown until the image arrives.
 */
package com.game.guess.chat;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.game.guess.R;
import com.youth.banner.loader.ImageLoader;

// 轮播图片加载器
public class BannerImageLoader extends ImageLoader {

    /**
     * Built once and shared by every slide load.
     */
    private RequestOptions placeholderOptions = new RequestOptions().placeholder(R.drawable.bg_default);

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        Glide.with(context)
                .load(path)
                .apply(placeholderOptions)
                .into(imageView);
    }
}
