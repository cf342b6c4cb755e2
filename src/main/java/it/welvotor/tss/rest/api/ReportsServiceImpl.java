/*
 * Lazily built singleton that passes each Reports call straight to the Retrofit proxy held in the
 * inherited service field, which AbstractRetrofit builds from the Reports interface and a Context.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;

import retrofit2.Call;

public class ReportsServiceImpl extends AbstractRetrofit<Reports> implements Reports {

    private static ReportsServiceImpl instance;

    private ReportsServiceImpl(Context context) {
        super(Reports.class, context);
    }

    /**
     * Only the first call's context builds the instance; later calls get the same object whatever
     * context they pass.
     */
    public static ReportsServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new ReportsServiceImpl(context);
        }

        return instance;
    }

    @Override
    public Call<ReportsList> getList(ReportsRequest filter) {
        return service.getList(filter);
    }

    @Override
    public Call<ReportDetails> getPdf(DetailsReq detail) {
        return service.getPdf(detail);
    }
}
