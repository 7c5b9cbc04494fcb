/*
 * Turns emoji characters in text into image spans loaded from assets, and supplies cached face
 * drawables. loadEmojiNames fills the shared list of known face codes from a JSON asset and must
 * run before buildEmojiText, which otherwise returns the text without spans. buildEmojiText maps
 * each matched character to a hex code, checks it against that list and attaches an ImageSpan that
 * getFaceSpan builds from the asset getFacePath names. getFaceDrawable serves the same assets as
 * drawables through an LRU cache.
 */
package com.game.guess.chat;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.LruCache;

import com.game.guess.core.MainApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceUtils {

    private static List<String> emojiNames;
    /**
     * Holds up to 100 drawables keyed by asset path, counted one per entry because no size
     * function is given.
     */
    private static LruCache<String, Drawable> drawableCache;

    static {
        drawableCache = new LruCache<String, Drawable>(100);
    }

    /**
     * Returns src itself when it is immutable and the scale is identity. Otherwise it recycles src
     * whenever the result is a different bitmap, so callers must use only the returned bitmap.
     */
    private static Bitmap scaleBitmap(final Bitmap src, float scale) {
        if (src == null) return null;

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        if (!src.isMutable() && m.isIdentity()) {
            return src;
        }

        Bitmap dst;
        try {
            dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        } catch (OutOfMemoryError oom) {
            AppLogger.warn("scaleBitmap OutOfMemoryError");
            dst = null;
            while (null == dst) {
                System.gc();
                System.runFinalization();
                dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            }
        }

        if (src != dst && !src.isRecycled()) {
            src.recycle();
        } else {
            AppLogger.info("scaleBitmap return original bitmap");
        }
        return dst;
    }

    /**
     * Reads the whole asset as UTF-8 text and returns null on any I/O error.
     */
    private static String readAsset(AssetManager assetsMng, String path) {
        try {
            InputStream inputStream = assetsMng.open(path);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 通过表情code获取表情图片在assets中的路径
     */
    public static String getFacePath(String emojiCode) {

        // For example, code "ab12" gives "face/ab12.png", since the platform separator on Android
        // is "/".
        return "face" + File.separator + "" + emojiCode + ".png";
    }

    public static List<String> loadEmojiNames(Context context) {

        // Each call replaces the shared list; every failure returns the list empty or partial
        // rather than throwing.
        emojiNames = new ArrayList<>();
        AssetManager assetsMng = context.getAssets();
        if (assetsMng == null) return emojiNames;

        String input = readAsset(assetsMng, "EmojiList.json");
        if (TextUtils.isEmpty(input)) return emojiNames;

        JSONObject data = null;
        try {
            data = new JSONObject(input);
        } catch (JSONException e) {
            return emojiNames;
        }

        JSONArray list = data.optJSONArray("");
        if (list == null) return emojiNames;

        for (int index = 0; index < list.length(); ++index) {
            String name;
            try {
                name = list.getString(index);
            } catch (JSONException e) {
                // A non-string entry stops the scan and keeps the names read before it.
                break;
            }
            emojiNames.add(name);
        }

        return emojiNames;
    }

    public static ImageSpan getFaceSpan(String facePath) {

        InputStream inputStream = null;
        try {
            inputStream = MainApp.getInstance().getAssets().open(facePath);
        } catch (IOException exception) {
            return null;
        }

        Bitmap bmp = BitmapFactory.decodeStream(inputStream);
        IoUtil.closeQuietly(inputStream);
        if (bmp == null) return null;

        // The scale makes the bitmap 18 density-independent pixels wide: a 72 px bitmap at density
        // 3 gets 3 × 18 / 72 = 0.75, giving 54 px.
        float scale = ScreenUtils.getDensity();
        if (bmp.getWidth() > 0) {
            scale *= 18.0f / bmp.getWidth();
        }
        AppLogger.info("FaceUtils(getFaceSpan) : bitmap width=" + bmp.getWidth() + ", height=" + bmp.getHeight() + ", scale=" + scale);
        // Scaling is skipped when the factor is exactly 1; the span is rebuilt from the asset on
        // every call, with no caching.
        if (scale != 1.0f) {
            bmp = scaleBitmap(bmp, scale);
        }

        ImageSpan face = new ImageSpan(MainApp.getInstance(), bmp, ImageSpan.ALIGN_BOTTOM);
        return face;
    }

    public static Drawable getFaceDrawable(String facePath) {

        Drawable drawable = drawableCache.get(facePath);
        // On a cache miss the asset is decoded, bounded by its intrinsic size and cached. A
        // failure is logged and returns null without caching, so the next call tries again.
        if (drawable == null) {

            try {
                InputStream inputStream = MainApp.getInstance().getAssets().open(facePath);

                drawable = new BitmapDrawable(MainApp.getInstance().getResources(), BitmapFactory.decodeStream(inputStream));
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);

                drawableCache.put(facePath, drawable);

                inputStream.close();

            } catch (Exception ex) {
                AppLogger.warn("FaceUtils(getFaceDrawable) : \n" + ex.getMessage());
            }
        }

        return drawable;
    }

    public static SpannableString buildEmojiText(String content) {

        SpannableString spannableString = new SpannableString(content);

        if (emojiNames == null || emojiNames.size() == 0) {
            return spannableString;
        }

        Pattern pattern = Pattern.compile("", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {

            int start = matcher.start();
            int end = matcher.end();

            char[] t = matcher.group().toCharArray();
            // Each match must be a surrogate pair of two chars. Anything else, or a code missing
            // from the list, stops the scan and returns the text with the spans set so far.
            if (t.length != 2) {
                return spannableString;//解析异常, 直接返回原string
            }

            // For example, the pair for U+1F60A becomes code point 0x1F60A and face code "1f60a".
            int num = Character.toCodePoint(t[0], t[1]);
            String faceCode = Integer.toHexString(num);
            if (!emojiNames.contains(faceCode)) {
                return spannableString; //表情不存在, 直接返回字符串
            }

            ImageSpan faceSpan = FaceUtils.getFaceSpan(FaceUtils.getFacePath(faceCode));
            // A missing face image leaves that character as plain text, and the scan goes on.
            if (faceSpan != null) {
                spannableString.setSpan(faceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }
}
