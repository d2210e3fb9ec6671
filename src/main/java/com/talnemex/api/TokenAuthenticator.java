/*
 * Holds the OAuth access and refresh tokens in the "api_tokens" preferences and takes part in
 * okhttp in two roles. As an interceptor it adds a bearer header with the stored access token. As
 * an authenticator it answers a 401 by refreshing the token under the instance lock and retrying
 * the request once. If the refresh fails, the stored tokens are cleared, and isUserAuthorized then
 * turns false.
 */
package com.talnemex.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnemex.app.TvApplication;
import com.talnemex.data.meta.AccessTokenResponse;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Keeps the user's OAuth tokens (in the shared preferences), sends the access token as a bearer
 * header and, when the server answers 401 to it, gets a new one with the refresh token once.
 */
public class TokenAuthenticator implements Authenticator, Interceptor {
    private static final String PREFS = "api_tokens";
    private static final String ACCESS = "access_token";
    private static final String REFRESH = "refresh_token";

    private static TokenAuthenticator sInstance;
    private SharedPreferences mPrefs;

    /**
     * This is a lazily created singleton, so the interceptor role and the authenticator role share
     * one lock and one preference file.
     */
    public static synchronized TokenAuthenticator getInstance() {
        if (sInstance == null) {
            sInstance = new TokenAuthenticator();
        }
        return sInstance;
    }

    private synchronized SharedPreferences prefs() {
        if (mPrefs == null) {
            mPrefs = TvApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    /**
     * A null response or a missing access token leaves the stored pair as it was. The refresh
     * token is stored as given, even when it is null.
     */
    public synchronized void handleAccessToken(AccessTokenResponse response) {
        if (response == null || response.getAccessToken() == null) {
            return;
        }
        prefs().edit()
                .putString(ACCESS, response.getAccessToken())
                .putString(REFRESH, response.getRefreshToken())
                .apply();
    }

    public synchronized void cleanAccessToken() {
        prefs().edit().remove(ACCESS).remove(REFRESH).apply();
    }

    public synchronized String getAccessToken() {
        return prefs().getString(ACCESS, null);
    }

    public boolean isUserAuthorized() {
        return getAccessToken() != null;
    }

    public boolean userNeedAuth() {
        return !isUserAuthorized();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = getAccessToken();
        Request request = chain.request();
        // An Authorization header that the caller set itself is kept, and with no stored token the
        // request goes out without one.
        if (token != null && request.header("Authorization") == null) {
            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
        }
        return chain.proceed(request);
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A set priorResponse means this 401 came back for a retry. Returning null hands the 401
        // to the caller, so each call gets at most one retry.
        if (response.priorResponse() != null) {
            return null; // the request with a refreshed token was refused too
        }
        String sent = response.request().header("Authorization");
        String refreshToken;
        synchronized (this) {
            String current = getAccessToken();
            if (current == null) {
                return null;
            }
            // An example: the request was sent as "Bearer A" while the store now holds B. Another
            // 401 has already refreshed the token, so the request is retried with B and no second
            // refresh is made.
            if (sent != null && !sent.equals("Bearer " + current)) {
                // another request refreshed the token meanwhile
                return response.request().newBuilder().header("Authorization", "Bearer " + current).build();
            }
            refreshToken = prefs().getString(REFRESH, null);
            if (refreshToken == null) {
                cleanAccessToken();
                return null;
            }
            // The refresh runs synchronously while the lock is held. Other 401s wait for it and
            // then take the branch above.
            try {
                handleAccessToken(new ApiAuth().refreshAccessToken(refreshToken));
            } catch (RuntimeException e) {
                cleanAccessToken();
                return null;
            }
        }
        return response.request().newBuilder().header("Authorization", "Bearer " + getAccessToken()).build();
    }
}
