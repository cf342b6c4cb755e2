/*
 * Builds, for one service interface, a Retrofit proxy whose HTTP client adds the stored user's
 * token to each request. The constructor wires OkHttp with a token authenticator, a header
 * interceptor and basic logging. It then creates Retrofit with a Gson converter that uses a UTC
 * date adapter and the address from baseUrl. The token is read from the database on every request,
 * so a token saved or cleared there applies to the next call without rebuilding the client.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.welvotor.tss.BuildConfig;
import it.welvotor.tss.model.User;
import it.welvotor.tss.store.AppDatabase;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base for the Retrofit services. Each subclass instance takes the shared database and builds its own
 * client, then exposes the generated proxy as service.
 */
public abstract class AbstractRetrofit<T> {

    /**
     * Set once at the end of the constructor; subclasses forward their calls through it.
     */
    protected T service;

    private AppDatabase db;

    public AbstractRetrofit(Class<T> serviceClass, Context context) {
        db = AppDatabase.getInstance(context);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Connect, read and write each allow five minutes, and OkHttp hands 401 responses to the
        // authenticator.
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(new TokenAuthenticator(db))
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .addInterceptor(chain -> {
                    // Runs once per request; the Authorization header is added only when getToken
                    // returns a non-empty value, otherwise the request passes unchanged.
                    Request.Builder builder = chain.request().newBuilder();
                    String token = getToken();
                    Log.d(getClass().getName(), "Injecttion token :" + (token != null ? "present" : "none"));
                    if (!TextUtils.isEmpty(token)) {
                        builder.addHeader("Authorization", token);
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(loggingInterceptor)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(getConverter()))
                .baseUrl(baseUrl())
                .client(client)
                .build();
        // Retrofit generates the implementation of the annotated methods of serviceClass here, so
        // serviceClass must be an interface.
        this.service = retrofit.create(serviceClass);
    }

    /**
     * The API's address: the JVM property tss.base.url when set (tests, the start example), else
     * BuildConfig.BASE_URL.
     */
    public static String baseUrl() {
        return System.getProperty("tss.base.url", BuildConfig.BASE_URL);
    }

    /**
     * The web portal's address (course login and player pages): the JVM property tss.base.url.web
     * when set, else BuildConfig.BASE_URL_WEB.
     */
    public static String webUrl() {
        return System.getProperty("tss.base.url.web", BuildConfig.BASE_URL_WEB);
    }

    private Gson getConverter() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                .create();
    }

    /**
     * Returns null unless a user row exists with both token type and access token non-empty; for
     * example, type "Bearer" and token "abc" give "Bearer abc".
     */
    private String getToken() {
        String token = null;
        User user = this.db.userDao().getUser();
        if (user != null
                && !TextUtils.isEmpty(user.getTokenType())
                && !TextUtils.isEmpty(user.getAccessToken())) {
            token = String.format("%s %s", user.getTokenType(), user.getAccessToken());
        }
        return token;
    }
}
