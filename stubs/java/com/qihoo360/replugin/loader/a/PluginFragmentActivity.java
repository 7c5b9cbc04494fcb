// Stand-in for RePlugin's PluginFragmentActivity: the host framework is not rebuilt, a plain FragmentActivity base.
package com.qihoo360.replugin.loader.a;

import android.support.v4.app.FragmentActivity;

public class PluginFragmentActivity extends FragmentActivity {
}
