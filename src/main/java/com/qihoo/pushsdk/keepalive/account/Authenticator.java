/*
 * Implements every AbstractAccountAuthenticator callback by returning null, so the account type it
 * serves can exist on the device without any account being added, edited, confirmed or given
 * tokens through it.
 */
package com.qihoo.pushsdk.keepalive.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the keep-alive account: the account only exists so that the system keeps
 * the process around; it has no credentials, so every request is refused.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * The context is only handed to the framework base class.
     */
    public Authenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * A null result carries neither a bundle nor an intent, so the system's account screens cannot
     * create accounts of this type; the keep-alive account is added with
     * AccountManager.addAccountExplicitly instead.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    /**
     * No auth token is ever produced, since the account is created with a null password.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        return null;
    }

    /**
     * Feature queries also get no answer, so no account of this type reports any feature.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
