/*
 * Retrofit description of the account endpoints: token issuing, logout and policy saving.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Authentication {

    /**
     * Login and refresh post form fields to the same token path and differ only in the grant
     * fields they send.
     */
    @FormUrlEncoded
    @POST("/token")
    Call<User> login(@Field("grant_type") String grant_type, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("/token")
    Call<User> refresh(@Field("grant_type") String grant_type, @Field("refresh_token") String refreshToken);

    @POST("/api/Account/Logout")
    Call<Void> logout();

    @POST("/api/Account/SaveUserPolicies")
    Call<Void> saveUserPolicies(@Body SaveUserPolicyRequest request);
}
