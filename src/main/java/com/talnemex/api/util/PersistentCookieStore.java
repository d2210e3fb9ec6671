package com.talnemex.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/** A cookie store that keeps its cookies in the shared preferences across starts. */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFS = "api_cookies";

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String key = e.getKey();
            // The part of the key before '|' is the origin URI. A reloaded cookie carries only its
            // name and value.
            int at = key.indexOf('|');
            for (HttpCookie cookie : HttpCookie.parse(String.valueOf(e.getValue()))) {
                if (!cookie.hasExpired()) store.add(URI.create(key.substring(0, at)), cookie);
            }
        }
    }

    /**
     * There is one entry per scheme, host and cookie name, so two cookies with the same name on
     * different paths share a single saved entry.
     */
    private static String key(URI uri, HttpCookie cookie) {
        return uri.getScheme() + "://" + uri.getHost() + "|" + cookie.getName();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        // A session cookie (max age -1) or an expired one is kept in memory only, and any saved
        // copy is removed.
        if (cookie.hasExpired() || cookie.getMaxAge() < 0) {
            prefs.edit().remove(key(uri, cookie)).apply();
        } else {
            prefs.edit().putString(key(uri, cookie), cookie.getName() + "=" + cookie.getValue()).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) { return store.get(uri); }

    @Override
    public synchronized List<HttpCookie> getCookies() { return store.getCookies(); }

    @Override
    public synchronized List<URI> getURIs() { return store.getURIs(); }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // Clearing wipes the whole preference file, not just the keys this store wrote.
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
