/*
 * Lazily built singleton that forwards both TravelState calls to the Retrofit proxy that
 * AbstractRetrofit creates for that interface.
 */
package it.welvotor.tss.rest.api;

import android.content.Context;

import retrofit2.Call;

public class TravelStateServiceImpl extends AbstractRetrofit<TravelState> implements TravelState {

    private static TravelStateServiceImpl instance;

    private TravelStateServiceImpl(Context context) {
        super(TravelState.class, context);
    }

    /**
     * Only the context of the first call builds the instance; later calls reuse it and ignore
     * their own context.
     */
    public static TravelStateServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new TravelStateServiceImpl(context);
        }

        return instance;
    }

    @Override
    public Call<CurrentTravelState> getCurrent(DeviceTravelState state) {
        return service.getCurrent(state);
    }

    @Override
    public Call<CurrentTravelState> update(DeviceTravelState travelState) {
        return service.update(travelState);
    }
}
