/*
 * Retrofit interface for a tracking session: start and stop POST a BaseLocalization, update POSTs
 * a TrackingSegment, and the server answers each with a TrackingState.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.rest.api.model.TrackingSegment;
import it.welvotor.tss.rest.api.model.tracking.BaseLocalization;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Tracking {

    @POST("/api/Tracking/Start")
    Call<TrackingState> start(@Body BaseLocalization start);

    @POST("/api/Tracking/Update")
    Call<TrackingState> update(@Body TrackingSegment segment);

    @POST("/api/Tracking/Stop")
    Call<TrackingState> stop(@Body BaseLocalization stop);
}
