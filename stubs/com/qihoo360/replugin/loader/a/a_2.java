// Stand-in for the plug-in host framework's plain activity base class (RePlugin's PluginActivity).
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class a_2 extends Activity {
}
