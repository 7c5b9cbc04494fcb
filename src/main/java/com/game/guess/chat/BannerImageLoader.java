package com.game.guess.chat;

import android.content.Context;
import android.widget.ImageView;

import com.game.guess.R;
import com.youth.banner.loader.ImageLoader;

// 轮播图片加载器
public class BannerImageLoader extends ImageLoader {

    /**
     * The placeholder options are built once and reused for every banner image.
     */
    private com.bumptech.glide.f.e_2 placeholderOptions = new com.bumptech.glide.f.e_2().a(R.drawable.bg_default);

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {

        com.bumptech.glide.c_2.b(context)
                .a(path)
                .a(placeholderOptions)
                .a(imageView);
    }
}
