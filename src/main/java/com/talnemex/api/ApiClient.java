/*
 * Builds and caches the OkHttp clients used for server calls; each one is created lazily on first
 * request and then reused. Every client comes from createClient. It gets 10-second connect and
 * read timeouts, retry on connection failure and a persistent cookie store. It also gets an
 * optional disk cache and authenticator, the given interceptors, then the shared circuit breaker.
 * The variants differ only in what they pass. The token client gets the token authenticator, a
 * cache and both auth interceptors. The no-auth client gets a cache and the client interceptor,
 * and the no-cache client gets only the client interceptor.
 */
package com.talnemex.api;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.talnemex.api.util.ClientAuthInterceptor;
import com.talnemex.api.util.PersistentCookieStore;
import com.talnemex.curllog.CurlLoggerInterceptor;
import com.talnemex.lib.R;
import com.talnemex.baselib.app.ApplicationBase;
import com.talnemex.libokhttp.CacheHelper;
import com.talnemex.utils.CurlLogEnabledPreference;
import com.talnemex.utils.LocalJsonClient;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit.ErrorHandler;

/**
 * Class which contains inner logic of initialization of different HTTP clients.
 */
public class ApiClient {

    /**
     * Each cached client stays null until its getter first builds it; evictConnections acts only
     * on tokenClient.
     */
    private static OkHttpClient tokenClient;
    private static OkHttpClient noAuthTokenClient;
    private static OkHttpClient noCacheClient;
    private static LocalJsonClient localClient;

    /**
     * Shared instances, so every client reuses the same circuit-breaker map, the same token
     * authenticator and the same error handler.
     */
    private static TokenAuthenticator sTokenAuth = TokenAuthenticator.getInstance();
    private static ClientAuthInterceptor sClientAuth = new ClientAuthInterceptor();
    private static ErrorHandler sApiErrorHandler = new ApiErrorHandler();
    private static CircuitBreakerInterceptor sBreakerInterceptor = new CircuitBreakerInterceptor();
    private static CurlLoggerInterceptor sCurlLoggerInterceptor = new CurlLoggerInterceptor("cURL");

    private static OkHttpClient createClient(Context context, TokenAuthenticator tokens, File cacheDir, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        // With the resource flag on, the default verifier is replaced. A hostname passes only if
        // it equals, ignoring case, the host of the server URL resource; any other host fails.
        if (context.getResources().getBoolean(R.bool.ignore_hostname_verify_for_server_url)) {
            final String host = hostOf(context.getString(R.string.server_url));
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname != null && hostname.equalsIgnoreCase(host);
                }
            });
        }

        // Each call makes a new CookieManager over a new PersistentCookieStore and installs it as
        // the process-wide default, so the last client built owns the default handler.
        CookieManager manager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        builder.cookieJar(new JavaNetCookieJar(manager));

        if (cacheDir != null) {
            builder.cache(new Cache(cacheDir, CacheHelper.calculateDiskCacheSize(cacheDir)));
        }
        if (tokens != null) {
            builder.authenticator(tokens);
        }

        // Application interceptors run in the order added. The given ones see a request before the
        // circuit breaker, and the curl logger, added last, sees only requests the breaker lets
        // through.
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        builder.addInterceptor(sBreakerInterceptor);

        // The preference is read once at build time; since clients are cached, changing it later
        // affects only clients not yet built.
        if (CurlLogEnabledPreference.INSTANCE.getValue()) {
            builder.addInterceptor(sCurlLoggerInterceptor);
        }

        return builder.build();
    }

    /**
     * A string with no scheme parses to a null host, so the whole string is returned and later
     * compared as the host.
     */
    private static String hostOf(String url) {
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    public static void evictConnections() {
        if (tokenClient != null && tokenClient.connectionPool() != null) {
            tokenClient.connectionPool().evictAll();
        }
    }

    public static ErrorHandler getErrorHandler() {
        return sApiErrorHandler;
    }

    /**
     * Get LocalJsonClient for local json files
     */
    public static LocalJsonClient getLocalClient(@NonNull Context context) {
        if (localClient == null) {
            localClient = new LocalJsonClient(context);
        }
        return localClient;
    }

    /**
     * Get client without user token authentication
     */
    public static OkHttpClient getNoAuthTokenClient() {
        if (noAuthTokenClient == null) {
            noAuthTokenClient = createClient(ApplicationBase.getInstance(),
                    null,
                    CacheHelper.createDefaultApiClientCacheDir(ApplicationBase.getInstance()),
                    sClientAuth);
        }
        return noAuthTokenClient;
    }

    /**
     * Get client without cache
     */
    public static OkHttpClient getNoCacheClient() {
        if (noCacheClient == null) {
            noCacheClient = createClient(ApplicationBase.getInstance(),
                    null,
                    null,
                    sClientAuth);
        }
        return noCacheClient;
    }

    public static TokenAuthenticator getTokenAuthenticator() {
        return sTokenAuth;
    }

    /**
     * Get client which automatically supports user token; it is created only once
     */
    public static OkHttpClient getTokenClient() {
        if (tokenClient == null) {
            tokenClient = createClient(ApplicationBase.getInstance(),
                    sTokenAuth,
                    CacheHelper.createDefaultApiClientCacheDir(ApplicationBase.getInstance()),
                    sTokenAuth, sClientAuth);
        }
        return tokenClient;
    }
}
