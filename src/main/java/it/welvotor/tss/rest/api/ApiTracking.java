/*
 * Lazily created singleton that exposes the tracking start, update and stop calls by forwarding
 * each to the Retrofit proxy built in AbstractRetrofit.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;

import it.welvotor.tss.rest.api.model.TrackingSegment;
import it.welvotor.tss.rest.api.model.tracking.BaseLocalization;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;

import retrofit2.Call;

public class ApiTracking extends AbstractRetrofit<Tracking> implements Tracking {

    private static ApiTracking instance;

    private ApiTracking(Context context) {
        super(Tracking.class, context);
    }

    /**
     * Only the first call's context builds the instance, and later contexts are ignored; each
     * returned Call is unsent until the caller enqueues or executes it.
     */
    public static ApiTracking getInstance(Context context) {
        if(instance == null) {
            instance = new ApiTracking(context);
        }
        return instance;
    }

    @Override
    public Call<TrackingState> start(BaseLocalization localization) {
        return service.start(localization);
    }

    @Override
    public Call<TrackingState> update(TrackingSegment segment) {
        return service.update(segment);
    }

    @Override
    public Call<TrackingState> stop(BaseLocalization localization) {
        return service.stop(localization);
    }
}
