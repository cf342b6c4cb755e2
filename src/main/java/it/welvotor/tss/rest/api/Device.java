/*
 * Retrofit description of the device endpoints, each a POST with a JSON body: device info, last
 * state, settings, read confirmations and user statuses.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.DeviceSettings;
import it.welvotor.tss.rest.api.model.LastStateResponse;
import it.welvotor.tss.rest.api.model.LocationState;
import it.welvotor.tss.rest.api.model.ReadConfirmation;
import it.welvotor.tss.rest.api.model.UserStatus;
import it.welvotor.tss.rest.api.model.UserStatusNotification;
import it.welvotor.tss.util.DeviceInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface Device {
    @POST("/api/Device/DeviceInfo")
    Call<ConfigurationResponse> pushDeviceInfo(@Body DeviceInfo info);

    /**
     * Uses the same path as the overload above, but the caller supplies the Authorization header;
     * login uses it with the token it has just received.
     */
    @POST("/api/Device/DeviceInfo")
    Call<ConfigurationResponse> pushDeviceInfo(@Header("Authorization") String auth, @Body DeviceInfo info);

    @POST("/api/Device/LastState")
    Call<LastStateResponse> pushLastState(@Body LocationState lastState);

    @POST("/api/Device/DeviceSettings")
    Call<Void> saveDeviceSettings(@Body DeviceSettings settings);

    @POST("/api/Device/Notified")
    Call<ConfigurationResponse> pushNotified(@Body ReadConfirmation request);

    @POST("/api/Device/UserStatus")
    Call<Void> sendUserStatus(@Body UserStatus status);

    /**
     * Returns the user status notifications as a JSON array, and an empty array gives an empty
     * list.
     */
    @POST("/api/Device/GetUserStatuses")
    Call<List<UserStatusNotification>> getUserStatus(@Body UserRequest request);
}
