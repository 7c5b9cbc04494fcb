// Stand-in for RePlugin's PluginActivity: the host framework is not rebuilt, a plain Activity base.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
