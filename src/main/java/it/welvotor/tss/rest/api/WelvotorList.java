/*
 * Retrofit interface for listing and fetching details of alerts and news, listing support requests
 * and loading the device home lists; each method POSTs its request object as a JSON body.
 */
package it.welvotor.tss.rest.api;

import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.News;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WelvotorList {

    @POST("/api/Alerts/List")
    Call<ListResponse> alertList(@Body FilterRequest req);

    @POST("/api/Alerts/Details")
    Call<Alert> alertDetail(@Body DetailRequest req);


    @POST("/api/News/List")
    Call<ListResponse> newsList(@Body FilterRequest req);

    @POST("/api/News/Details")
    Call<News> newsDetail(@Body DetailRequest req);

    @POST("/api/Device/Infos")
    Call<HomeLists> homeList(@Body HomeListsRequest req);

    /**
     * Takes a SupportReqFilter, whose page and size fields select which slice of the list comes
     * back.
     */
    @POST("/api/SupportRequest/List")
    Call<ListResponse> supportList(@Body SupportReqFilter req);

}
