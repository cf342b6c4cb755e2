/*
 * Retrofit interface that POSTs a DeviceTravelState either to update the travel state or to read
 * the current one.
 */
package it.welvotor.tss.rest.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TravelState {
    @POST("/api/TravelState/Update")
    Call<CurrentTravelState> update(@Body DeviceTravelState travelState);

    @POST("/api/TravelState/GetCurrent")
    Call<CurrentTravelState> getCurrent(@Body DeviceTravelState travelState);
}
