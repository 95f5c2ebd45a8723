package com.altelin.lib;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClients that share one cookie store, so the legacy calls keep their server session.
 */
public class HttpClientFactory {

    private static final CookieStore COOKIE_STORE = new BasicCookieStore();

    public static DefaultHttpClient createDefaultHttpClientWithCookieStore() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setCookieStore(COOKIE_STORE);
        return client;
    }

    public static List<Cookie> getCookies() {
        return COOKIE_STORE.getCookies();
    }
}
