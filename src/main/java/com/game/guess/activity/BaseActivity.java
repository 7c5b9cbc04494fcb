/*
 * Base screen built on RePlugin's plugin fragment activity. It logs the concrete subclass's simple
 * name on create, stop and destroy, and applies ScreenUtils.adaptScreen right after the superclass
 * onCreate.
 */
package com.game.guess.activity;

import android.os.Bundle;

import com.game.guess.chat.AppLogger;
import com.game.guess.chat.ScreenUtils;

public abstract class BaseActivity extends com.qihoo360.replugin.loader.a.PluginFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.info(this.getClass().getSimpleName() + "(onCreate)");

        // This runs inside super.onCreate of a subclass, so in GameHallActivity it happens before
        // setContentView inflates the layout.
        ScreenUtils.adaptScreen(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.info(this.getClass().getSimpleName() + "(onDestroy)");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.info(this.getClass().getSimpleName() + "(onStop)");
    }

}
