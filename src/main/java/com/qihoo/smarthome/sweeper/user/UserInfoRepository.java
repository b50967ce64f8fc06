/*
 * Lazily created singleton that caches the signed-in user's fields, read from the user content
 * provider at USER_URI. getUserInfo reads once and then returns the cache until refreshUserInfo
 * reads again. readUserInfo never returns null: when no cursor comes back or an exception occurs,
 * it returns a UserInfo with only the fields read so far, possibly none.
 */
package com.qihoo.smarthome.sweeper.user;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.entity.UserInfo;

public class UserInfoRepository {

    public static final Uri USER_URI = Uri.parse("content://com.qihoo.smarthome.user/user");

    public static final Uri MSG_QUEUE_URI = Uri.parse("content://com.qihoo.msg.queue.provider");

    private static UserInfoRepository sInstance;
    private UserInfo mUserInfo;

    private Context mContext;

    public UserInfoRepository(Context context) {
        mContext = context;
    }

    /**
     * Not synchronized. Only the context from the first call is kept, and contexts passed later
     * are ignored.
     */
    public static UserInfoRepository getInstance(Context context) {
        if (sInstance == null)
            sInstance = new UserInfoRepository(context);
        return sInstance;
    }
    public UserInfo readUserInfo() {
        Logger.error("readUserInfo()");
        UserInfo user = new UserInfo();
        Cursor cur = null;
        try {
            mContext.getContentResolver();
            Uri uri = UserInfoRepository.USER_URI;
            cur = com.qihoo360.replugin.loader.c.a_2.a(com.qihoo360.replugin.a_2.b(), uri, null, null, null, null);
            if(cur != null) {
                // Each row overwrites the same fields, so if several rows come back the last one
                // wins.
                while(cur.moveToNext()) {
                    user.mAvatorUrl = cur.getString(cur.getColumnIndex("avator_url"));

                    user.mNickname = cur.getString(cur.getColumnIndex("nick_name"));

                    user.mSecPhoneNumber = cur.getString(cur.getColumnIndex("sec_phone_num"));

                    user.mUsername = cur.getString(cur.getColumnIndex("user_name"));

                    user.q = cur.getString(cur.getColumnIndex("q"));

                    user.qid = cur.getString(cur.getColumnIndex("qid"));

                    user.t = cur.getString(cur.getColumnIndex("t"));

                    user.u = cur.getString(cur.getColumnIndex("u"));

                    user.sessionId = cur.getString(cur.getColumnIndex("session_id"));

                    user.pushKey = cur.getString(cur.getColumnIndex("push_key"));
                }
            }
        } catch(Exception e) {
            Logger.error("readUserInfo -> exception=" + e);
        } finally {
            // The cursor is closed on every path, whether or not the read failed.
            if (cur != null) {
                cur.close();
            }
        }

        return user;
    }

    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            refreshUserInfo();
        }
        return mUserInfo;
    }

    public void refreshUserInfo() {
        // Assigns a new object instead of updating the old one, so callers still holding the
        // previous UserInfo keep the old values.
        mUserInfo = readUserInfo();
        Logger.error("mUserInfo=" + mUserInfo);
    }

}
