// Stand-in for the plug-in host framework's provider client (RePlugin's PluginProviderClient): queries go to the
// content resolver, where the host's providers are registered.
package com.qihoo360.replugin.loader.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class a_2 {
    public static Cursor a(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                           String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
