package it.welvotor.tss.rest.api;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.model.User;
import it.welvotor.tss.store.AppDatabase;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp calls this after a 401. Returning null gives up, while returning a request retries it.
 */
public class TokenAuthenticator implements Authenticator {

    private AppDatabase database;

    public TokenAuthenticator(AppDatabase database) {
        this.database = database;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Request retryRequest = null;
        try {
            User storedUser = database.userDao().getUser();
            if (storedUser != null) {
                // Refreshes synchronously with the stored refresh token, because a request must be
                // returned from this method.
                retrofit2.Response<User> refresh =
                        AuthenticationServiceImpl.refresh(MainActivity.getContext(), storedUser.refreshToken).execute();
                if (refresh.isSuccessful()) {
                    User user = refresh.body();
                    // Stores the refreshed user in place of the old one before retrying, so later
                    // requests use the new token; the reply has no credentials, so they are kept. One
                    // transaction, so a request that reads the user meanwhile finds the old one, not none.
                    user.email = storedUser.email;
                    user.password = storedUser.password;
                    database.runInTransaction(() -> {
                        database.userDao().delete();
                        database.userDao().insert(user);
                    });
                    String authorization = user.getTokenType() + " " + user.getAccessToken();
                    // Retried as "<type> <token>", like every other request.
                    retryRequest = response.request().newBuilder().header("Authorization", authorization)
                            .build();
                } else {
                    FirebaseAnalytics.getInstance(MainActivity.getContext()).logEvent("refresh_failed", Bundle.EMPTY);
                }
            }
        } catch (Exception e) {
            Log.e(TokenAuthenticator.class.getSimpleName(), "Token refresh failed", e);
        }
        // Null when no user is stored, the refresh fails, or anything throws, so the 401 is passed
        // on.
        return retryRequest;
    }
}
