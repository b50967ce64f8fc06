// Stand-in for the plug-in host framework's fragment activity base class (RePlugin's PluginFragmentActivity).
package com.qihoo360.replugin.loader.a;

import android.support.v4.app.FragmentActivity;

public class PluginFragmentActivity extends FragmentActivity {
}
