// Stand-in for the host app's user provider (content://com.qihoo.smarthome.user/user): one row for the signed-in
// account, with the session of the last login.
package com.qihoo.smarthome.stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class UserProvider extends ContentProvider {
    public static final String AUTHORITY = "com.qihoo.smarthome.user";
    private static final String[] COLUMNS = {"avator_url", "nick_name", "sec_phone_num", "user_name", "q", "qid", "t",
            "u", "session_id", "push_key"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"user".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(new Object[]{HostAccount.avatarUrl, HostAccount.nickName, HostAccount.secPhone,
                HostAccount.userName, HostAccount.q, HostAccount.qid, HostAccount.t, HostAccount.u,
                HostAccount.sessionId, HostAccount.pushKey});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".user";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
