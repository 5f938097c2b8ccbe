// Stand-in for Facebook's LoginManager (not the real SDK): lets ad_lib's code run without the sign-in service.
// logIn... opens nothing; it only marks a login as pending. The outcome is the next activity result handed to the
// CallbackManager: RESULT_OK with a token string under EXTRA_ACCESS_TOKEN gives onSuccess (user id from
// EXTRA_USER_ID, or derived from the token), RESULT_CANCELED gives onCancel, anything else gives onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** Extra of the login result Intent holding the access token string. */
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.EXTRA_ACCESS_TOKEN";
    /** Optional extra of the login result Intent holding the user id. */
    public static final String EXTRA_USER_ID = "com.facebook.login.EXTRA_USER_ID";

    private static final LoginManager INSTANCE = new LoginManager();

    private boolean loginPending;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        loginPending = true;
    }

    /** The callback replaces any earlier one on the same manager; it is told once per pending login. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new IllegalArgumentException("callbackManager is null");
        }
        callbackManager.setResultHandler((requestCode, resultCode, data) -> finishLogin(resultCode, data, callback));
    }

    private boolean finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        synchronized (this) {
            if (!loginPending) {
                return false;
            }
            loginPending = false;
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Login failed, result code " + resultCode));
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null || token.isEmpty()) {
            callback.onError(new FacebookException("Login result has no access token"));
            return true;
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        if (userId == null || userId.isEmpty()) {
            userId = Long.toString(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8))
                    .getMostSignificantBits() & Long.MAX_VALUE);
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
