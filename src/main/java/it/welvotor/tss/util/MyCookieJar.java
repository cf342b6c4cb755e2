package it.welvotor.tss.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class MyCookieJar implements CookieJar {

    /**
     * Static, so every jar shares one list. Cookies are appended, never replaced, and sent for any
     * URL. Calls on OkHttp's threads append while others read, so a read goes over a snapshot.
     */
    private static List<Cookie> cookies = new CopyOnWriteArrayList<>();

    public MyCookieJar() {
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
        MyCookieJar.cookies.addAll(cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
