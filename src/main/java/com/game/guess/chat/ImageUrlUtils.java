/*
 * Builds thumbnail URLs by appending a square width/height suffix (300, 100 or 200) to an image
 * URL. Null or empty input returns an empty string instead of a bare suffix.
 */
package com.game.guess.chat;

import android.text.TextUtils;

/**
 * 图片小图处理
 */
public class ImageUrlUtils {

    /**
     * 生成300大小的小图
     *
     * @param pictureUrl 原图
     */
    public static String toUrl300(String pictureUrl) {
        if (TextUtils.isEmpty(pictureUrl)) {
            return "";
        }
        // The suffix is appended as-is: "a.jpg" becomes "a.jpg@w_300,h_300".
        return pictureUrl + "@w_300,h_300";
    }

    /**
     * 生成100大小的小图
     *
     * @param pictureUrl 原图
     */
    public static String toUrl100(String pictureUrl) {
        if (TextUtils.isEmpty(pictureUrl)) {
            return "";
        }
        return pictureUrl + "@w_100,h_100";
    }

    /**
     * 生成200大小的小图
     *
     * @param pictureUrl 原图
     */
    public static String toUrl200(String pictureUrl) {
        if (TextUtils.isEmpty(pictureUrl)) {
            return "";
        }
        return pictureUrl + "@w_200,h_200";
    }
}
