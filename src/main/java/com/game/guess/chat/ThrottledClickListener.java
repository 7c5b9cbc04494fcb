/*
 * Click listener that forwards a click to onThrottledClick only when it comes at least
 * intervalMillis after the previous click, 500 ms by default, and otherwise calls onTooFrequent.
 */
package com.game.guess.chat;

import android.view.View;

import com.game.guess.R;

/**
 * 防抖动的点击事件。
 */
public abstract class ThrottledClickListener implements View.OnClickListener {

    private final int intervalMillis;
    private long lastClickTime;

    public ThrottledClickListener() {
        this(500);
    }

    public ThrottledClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * 有效点击的逻辑。
     *
     * @param v 被点击的控件
     */
    public abstract void onThrottledClick(View v);

    /**
     * 太频繁的处理。<br>
     * 如果外部需要在无效点击的时候做某些处理的话，可以重写该方法。
     */
    public void onTooFrequent() {
        ToastUtils.showToast(R.string.click_too_frequently);
    }

    /**
     * 是否太过于频繁的点击。
     *
     * @return true or false
     */
    public boolean isTooFrequent() {
        boolean isTooFrequent = System.currentTimeMillis() - lastClickTime < intervalMillis;
        // The time is recorded on rejected clicks too, so steady tapping stays blocked: with 500
        // ms, taps at 0, 300, 700 and 1300 ms pass, fail, fail, pass. The first click passes
        // because lastClickTime starts at 0.
        lastClickTime = System.currentTimeMillis();
        return isTooFrequent;
    }

    @Override
    public void onClick(View v) {
        boolean isTooFrequent = isTooFrequent();

        if (isTooFrequent) {
            onTooFrequent();
        } else {
            onThrottledClick(v);
        }
    }
}
