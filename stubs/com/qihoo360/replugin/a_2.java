// Stand-in for the plug-in host framework's static facade (RePlugin): the host class loader and the host context.
package com.qihoo360.replugin;

import android.content.Context;

public class a_2 {
    /** The host's context; when unset, the running application (here the plug-in and its host are one process). */
    public static Context hostContext;

    /** The host's class loader: here the loader that holds the host stand-ins. */
    public static ClassLoader a() {
        return a_2.class.getClassLoader();
    }

    /** The host's context. */
    public static Context b() {
        if (hostContext != null) {
            return hostContext;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
