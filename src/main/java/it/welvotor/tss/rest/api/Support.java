/*
 * Retrofit interface for support requests: each method POSTs its argument as a JSON body and
 * returns a Call that still has to be executed or enqueued.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.rest.api.model.SupportRequest;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Support {

    @POST("/api/SupportRequest/Add")
    Call<TrackingState> add(@Body SupportRequest request);


    @POST("/api/SupportRequest/Detail")
    Call<ReqDetails> getDetail(@Body DetailsReq request);

}
