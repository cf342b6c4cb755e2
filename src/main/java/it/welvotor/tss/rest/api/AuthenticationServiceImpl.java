/*
 * Runs the account flows on top of the Retrofit proxy for Authentication and reports results
 * through callbacks rather than return values. Login is two chained asynchronous calls: the token
 * request, then a device-info push carrying the new token. onSuccess receives the user and the
 * server configuration only when both calls return 200. Logout and policy saving each enqueue a
 * single call, while refresh hands back an unsent Call. The static entry points share one lazily
 * created instance.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.model.User;
import it.welvotor.tss.receiver.LastStateTimer;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.store.AppDatabase;
import it.welvotor.tss.util.DeviceInfo;

import java.net.ConnectException;
import java.net.HttpURLConnection;

import java8.util.function.BiConsumer;
import java8.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationServiceImpl extends AbstractRetrofit<Authentication> {

    private static String TAG = "AuthenticationServiceImpl";
    private static AuthenticationServiceImpl instance;

    private AuthenticationServiceImpl(Context context) {
        super(Authentication.class, context);
    }

    /**
     * The first context passed builds the client, and later ones are ignored; logout reads
     * instance directly and relies on this having run before.
     */
    public static AuthenticationServiceImpl getInstance(Context context) {
        if(instance == null) {
            instance = new AuthenticationServiceImpl(context);
        }
        return instance;
    }

    /**
     * Results arrive on Retrofit's callback executor, which is the main thread on Android, and the
     * error dialog below relies on this. The context must be able to host an AppCompat dialog,
     * such as an activity.
     */
    public static void login(Context context,
                             final DeviceInfo info,
                             final String username,
                             final String password,
                             final BiConsumer<User, ConfigurationResponse> onSuccess,
                             final Consumer<ErrorResponse> onFail) {
        try {
            Call<User> call = AuthenticationServiceImpl.getInstance(context).service.login(WelvotorConstants.GRANT_TYPE, username, password);
            call.enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // This is null for non-2xx responses, so it is only read on the 200 branch.
                    User user = response.body();
                    Log.d(TAG, "response " + response);
                    // Only exactly 200 counts as success, so a 201 or a 204 is reported through
                    // onFail.
                    if(response.code() != HttpURLConnection.HTTP_OK) {
                        // Fallback used when the error body is missing or cannot be parsed; both
                        // cases land in the catch and keep this value.
                        ErrorResponse error = new ErrorResponse("Errore","Errore Generico");
                        try {
                            error = ErrorResponse.from(response.errorBody().string());
                        } catch (Exception e) {
                            Log.e(TAG,e.getMessage(),e);
                        }
                        onFail.accept(error);
                    } else {
                        Log.d(TAG, "Login success");
                        Log.d(TAG, "Call device info : " + info);
                        // The new token is sent explicitly through the @Header overload, so the
                        // device push does not depend on what the database holds at this moment.
                        String authToken = String.format("%s %s", user.getTokenType(), user.getAccessToken());
                        DeviceServiceImpl.getInstance(context).pushDeviceInfo(authToken, info)
                                .enqueue(new Callback<ConfigurationResponse>() {
                            @Override
                            public void onResponse(Call<ConfigurationResponse> call, Response<ConfigurationResponse> response) {
                                if(response.code() == HttpURLConnection.HTTP_OK) {
                                    ConfigurationResponse configuration = response.body();
                                    Log.d(TAG, "response " + response);
                                    Log.d(TAG, "configuraion " + configuration);
                                    onSuccess.accept(user, configuration);
                                    context.sendBroadcast(new Intent(context, LastStateTimer.class).putExtra(WelvotorConstants.DEVICE_UPDATE, false));
                                } else {
                                    Log.w(TAG, "response " + response);
                                    // A non-200 device push neither calls onFail nor sends the
                                    // broadcast. It shows the HTTP reason phrase and fires the
                                    // logout event when OK is pressed, so the login caller may
                                    // never be called back.
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.error)
                                            .setMessage(response.message())
                                            .setPositiveButton(android.R.string.ok, (dialog, which) -> EventManager.trigger("logout"))
                                            .show();
                                }
                            }

                            // A transport failure fails the login, as on the token call, and the
                            // LastStateTimer broadcast is sent.
                            @Override
                            public void onFailure(Call<ConfigurationResponse> call, Throwable t) {
                                Log.d(TAG, "configuraion error" + t.getMessage());
                                onFail.accept(new ErrorResponse("Error", t.getMessage()));
                                context.sendBroadcast(new Intent(context, LastStateTimer.class).putExtra(WelvotorConstants.DEVICE_UPDATE, false));
                            }
                        });
                    }
                }

                // A transport failure on the token call fails the login without sending the
                // broadcast.
                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Log.e(TAG, "Error", t);
                    onFail.accept(new ErrorResponse("Error", t.getMessage()));
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown synchronously while building or enqueuing the first call,
            // such as one from getInstance.
            Log.e(TAG, e.getMessage(), e);
            onFail.accept(new ErrorResponse("Errore", e.getMessage()));
        }
    }

    /**
     * onSuccess receives null on exactly 200, and any other status or a transport failure reaches
     * onFail.
     */
    public static void logout(final AppDatabase db,
                              final Consumer<Void> onSuccess,
                              final Consumer<Exception> onFail) {
        try {
            // If getInstance has never run, instance is null, and the resulting exception is
            // passed to onFail by the catch below.
            Call<Void> call = instance.service.logout();
            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d(TAG, "response " + response);
                    if(response.code() == HttpURLConnection.HTTP_OK) {
                        onSuccess.accept(null);
                    } else {
                        // Any non-200 status, whatever its cause, is reported as a
                        // ConnectException with a fixed message.
                        onFail.accept(new ConnectException("Servizio non raggiungibile"));
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e(TAG, "Error", t);
                    // Wraps the Throwable so that callers only deal with Exception.
                    onFail.accept(new Exception(t));
                }
            });
        } catch (Exception e) {
            onFail.accept(e);
        }
    }

    /**
     * onEnd is called with null on any HTTP status and on transport failure, so it signals
     * completion only, never success.
     */
    public static void saveUserPolicies(Context context, SaveUserPolicyRequest request, Consumer<Void> onEnd) {
        Authentication service = getInstance(context).service;
        Call<Void> call = service.saveUserPolicies(request);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                onEnd.accept(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                onEnd.accept(null);
            }
        });
    }

    /**
     * Returns an unsent Call that uses the fixed refresh_token grant; the caller decides whether
     * to execute it synchronously or enqueue it.
     */
    public static Call<User> refresh(Context context, String refreshToken) {
        return getInstance(context).service.refresh("refresh_token", refreshToken);
    }
}
