/*
 * Retrofit interface for report calls: a country list from a ReportsRequest and a single report's
 * details from a DetailsReq.
 */
package it.welvotor.tss.rest.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Reports {

    @POST("/api/Reports/CountriesList")
    Call<ReportsList> getList(@Body ReportsRequest request);

    @POST("/api/Reports/GetCountryPdf")
    Call<ReportDetails> getPdf(@Body DetailsReq request);
}
