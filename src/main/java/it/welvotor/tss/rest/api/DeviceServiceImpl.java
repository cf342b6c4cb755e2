/*
 * Lazily created singleton that implements Device by forwarding every method to the Retrofit proxy
 * built in AbstractRetrofit, so callers can use either the interface or this class. Each method
 * returns an unsent Call, and nothing goes over the network until the caller executes or enqueues
 * it. Requests carry the stored token through the shared interceptor, and the two-argument
 * pushDeviceInfo also sends a caller-supplied Authorization header.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;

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

public class DeviceServiceImpl extends AbstractRetrofit<Device> implements Device {

    private static DeviceServiceImpl instance;

    private DeviceServiceImpl(Context context) {
        super(Device.class, context);
    }

    /**
     * Built from the first context passed; later calls return that same instance whatever context
     * they bring.
     */
    public static DeviceServiceImpl getInstance(Context context) {
        if(instance == null) {
            instance = new DeviceServiceImpl(context);
        }
        return instance;
    }

    @Override
    public Call<ConfigurationResponse> pushDeviceInfo(DeviceInfo info) {
        return service.pushDeviceInfo(info);
    }

    /**
     * authToken must be the complete header value, token type and token together, as login builds
     * it.
     */
    @Override
    public Call<ConfigurationResponse> pushDeviceInfo(String authToken, DeviceInfo info) {
        return service.pushDeviceInfo(authToken, info);
    }

    @Override
    public Call<LastStateResponse> pushLastState(LocationState lastState) {
        return service.pushLastState(lastState);
    }

    @Override
    public Call<Void> saveDeviceSettings(DeviceSettings settings) {
        return service.saveDeviceSettings(settings);
    }

    @Override
    public Call<ConfigurationResponse> pushNotified(ReadConfirmation request) {
        return service.pushNotified(request);
    }

    @Override
    public Call<Void> sendUserStatus(UserStatus status) {
        return service.sendUserStatus(status);
    }

    @Override
    public Call<List<UserStatusNotification>> getUserStatus(UserRequest request) {
        return service.getUserStatus(request);
    }


}
