/*
 * Lazily built singleton that forwards add and getDetail to the Retrofit proxy for the Support
 * interface, which AbstractRetrofit creates from the interface class and a Context.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;

import it.welvotor.tss.rest.api.model.SupportRequest;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;

import retrofit2.Call;

public class SupportServiceImpl extends AbstractRetrofit<Support> implements Support {

    private static SupportServiceImpl instance;

    private SupportServiceImpl(Context context) {
        super(Support.class, context);
    }

    /**
     * The first caller's context is the one kept; every later call returns the same instance and
     * its context argument is unused.
     */
    public static SupportServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new SupportServiceImpl(context);
        }

        return instance;
    }

    @Override
    public Call<TrackingState> add(SupportRequest request) {
        return service.add(request);
    }

    @Override
    public Call<ReqDetails> getDetail(DetailsReq request) {
        return service.getDetail(request);
    }
}
