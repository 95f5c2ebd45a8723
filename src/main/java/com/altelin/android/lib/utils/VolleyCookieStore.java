package com.altelin.android.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The process's cookie store for HttpURLConnection (and so Volley): cookies are kept in memory
 * and in shared preferences, so a session survives a restart of the app.
 */
public class VolleyCookieStore implements CookieStore {

    private static final String PREFS = "VOLLEY_COOKIES";
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public VolleyCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String key : prefs.getAll().keySet()) {
            String uri = key.substring(0, key.lastIndexOf('|'));
            for (HttpCookie cookie : HttpCookie.parse(prefs.getString(key, ""))) {
                store.add(URI.create(uri), cookie);
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        URI base = URI.create(uri.getScheme() + "://" + uri.getAuthority());
        String key = base + "|" + cookie.getName();
        if (cookie.hasExpired()) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        URI base = uri == null ? null : URI.create(uri.getScheme() + "://" + uri.getAuthority());
        prefs.edit().remove(base + "|" + cookie.getName()).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
