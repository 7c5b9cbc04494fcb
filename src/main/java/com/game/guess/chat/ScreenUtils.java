/*
 * Static screen and panel measurement helpers shared across the app. adaptScreen must run once
 * with an Activity to fill the cached screen width, height and density; until then the size
 * getters return 0 and the density getter returns 1. Panel and keyboard minimum sizes are read
 * from dimension resources on first use and kept in static fields. The keyboard height is stored
 * in preferences so getPanelHeight can clamp it between those bounds across launches. The
 * reflective lookups fall back to 0 or null on the errors they catch.
 */
package com.game.guess.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.game.guess.R;

public class ScreenUtils {

    /**
     * Pixels per dp as computed by adaptScreen; stays 1 until it runs.
     */
    private static float scale = 1f;
    private static int   screenHeight;
    private static int   screenWidth;

    /**
     * Zero means not yet read, so a dimension that itself resolves to 0 is read again on every
     * call.
     */
    private static int maxPanelHeight;
    private static int minPanelHeight;

    /**
     * In-memory copy of the saved keyboard height; 0 makes getKeyboardHeight reload it from
     * preferences.
     */
    private static int keyboardHeight;
    private static int minKeyboardHeight;

    /**
     * Set once by adaptScreen; later calls keep the first measured size.
     */
    private static boolean initialized;

    /**
     * Rounds half up by adding 0.5 before truncating: at density 2.75, 10 dp is 27.5 px and
     * returns 28.
     */
    public static int dpToPx(float dpVal, Context context) {
        return (int) (dipToPx(dpVal, context) + 0.5f);
    }

    //获取屏幕的宽度
    public static int getScreenWidth() {
        return screenWidth;
    }

    ///获取屏幕的高度
    public static int getScreenHeight() {
        return screenHeight;
    }

    //获取放大倍数
    public static float getDensity() {
        return scale;
    }

    /**
     * Divides by the pixel size of one dp, then rounds: 28 px at density 2.75 gives 10.18 plus
     * 0.5, truncated to 10.
     */
    public static int pxToDp(float pxVal, Context context) {
        return (int) (pxVal / dipToPx(1, context) + 0.5f);
    }

    //通过反射读取系统状态栏高度，失败时返回0
    public static int getStatusBarHeight(Context context) {

        int statusHeight;
        int resourceId;
        try {
            // The internal dimen class holds resource IDs as static int fields; the field value is
            // parsed to an ID, then resolved to pixels for the current configuration.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            resourceId = Integer.parseInt(clazz.getField("status_bar_height")
                                               .get(object).toString());
            statusHeight = context.getResources()
                                  .getDimensionPixelSize(resourceId);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchFieldException e) {
            statusHeight = 0;
        }

        return statusHeight;
    }

    //通过反射读取系统导航栏高度，失败时返回0
    public static int getNavigationBarHeight(Context context) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            int resourceId = Integer.parseInt(clazz.getField("navigation_bar_height")
                                                   .get(clazz.newInstance()).toString());
            return context.getResources()
                          .getDimensionPixelSize(resourceId);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchFieldException e) {
            return 0;
        }
    }

    @SuppressWarnings("all")
    public static int getMaxPanelHeight(Resources resource) {
        if (maxPanelHeight == 0) {
            maxPanelHeight = resource.getDimensionPixelSize(R.dimen.max_panel_height);
        }
        return maxPanelHeight;
    }

    @SuppressWarnings("all")
    public static int getMinPanelHeight(Resources resource) {

        if (minPanelHeight == 0) {
            minPanelHeight = resource.getDimensionPixelSize(R.dimen.min_panel_height);
        }
        return minPanelHeight;

    }

    @SuppressWarnings("all")
    public static int getMinKeyboardHeight(Context context) {

        if (minKeyboardHeight == 0) {
            minKeyboardHeight = context.getResources()
                                       .getDimensionPixelSize(R.dimen.min_keyboard_height);
        }
        return minKeyboardHeight;

    }

    @SuppressWarnings("all")
    public static int getNotchHeight(Context context) {
        // Only devices that report the feature are checked. The property is read as two comma
        // pairs joined by a colon, and the result is the second number of the second pair minus
        // the second number of the first: "0,0:100,80" gives 80 - 0 = 80.
        if (hasNotch(context)) {
            String notchRect = getSystemProperty("ro.oppo.screen.heteromorphism");
            AppLogger.info("getNotchHeight, notchRect =" + notchRect);
            if (TextUtils.isEmpty(notchRect)) {
                return 0;
            }

            int realHeight;
            int barHeight;

            try {
                String[] split = notchRect.split(":");
                String[] bottomRight = split[1].split(",");
                realHeight = Integer.valueOf(bottomRight[1]);

                String[] topLeft = split[0].split(",");
                barHeight = Integer.valueOf(topLeft[1]);

            } catch (Exception ex) {
                return 0;
            }

            return realHeight - barHeight;
        }
        return 0;

    }

    private static boolean hasNotch(Context context) {
        return context.getPackageManager()
                      .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static String getSystemProperty(String key) {
        String ret;
        try {
            // get is static, and the class has no public constructor, so no instance is made.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            ret = (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception ex) {
            ret = null;
            AppLogger.logException("errorPoint getSysProperty key=" + key, ex);
        }
        return ret;
    }

    private static float dipToPx(float dip, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                                                                                  .getDisplayMetrics());
    }

    public static void adaptScreen(Activity context) {

        if (initialized) {
            return;
        }

        WindowManager windowManager = context.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay()
                     .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        initialized = true;

        // Treating the pixel count as dp and dividing back by it yields the display density: width
        // 1080 at density 3 gives 3240 / 1080 = 3. Both axes use the same density, so xScale and
        // yScale match up to float rounding.
        float xScale = dipToPx(screenWidth, context) / screenWidth;
        float yScale = dipToPx(screenHeight, context) / screenHeight;
        if (xScale < yScale) {
            scale = xScale;
        }
        else {
            scale = yScale;
        }
        AppLogger.info("ScreenUtil(init) : 放大倍数：" + scale);
    }

    //保存键盘高度
    public static boolean saveKeyboardHeight(Context context, int height) {

        // Returns false without writing when the height is unchanged or negative; otherwise the
        // cache updates first and the result is whatever the preference write returns.
        if (keyboardHeight == height) {
            return false;
        }
        if (height < 0) {
            return false;
        }
        keyboardHeight = height;
        AppLogger.debug("ScreenUtil(saveKeyboardHeight): " + height);
        return PrefUtils.putInt(context, "keyboard.height", height);
    }

    public static int getKeyboardHeight(Context context) {
        if (keyboardHeight == 0) {
            // Falls back to half the screen height, which is 0 if adaptScreen has not yet run.
            keyboardHeight = PrefUtils.getInt(context, "keyboard.height", screenHeight / 2);
        }
        return keyboardHeight;
    }

    public static int getPanelHeight(Context context) {
        // Clamps the keyboard height into the min and max panel sizes: with min 200 and max 600, a
        // keyboard of 900 gives 600 and one of 100 gives 200.
        return Math.min(getMaxPanelHeight(context.getResources()),
                        Math.max(getMinPanelHeight(context.getResources()), getKeyboardHeight(context)));
    }
}
