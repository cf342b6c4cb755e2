/*
 * Shows whether wifi, mobile data and location are available and links each to its system settings
 * screen. onAttach requires the host to implement ServicesAvailabilityLocker, onCreateView binds
 * the three Service widgets, and the host then pushes a status map through initUI. initUI does its
 * view work through a Handler. close pops the activity's back stack and only logs when no activity
 * is attached.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import it.welvotor.tss.R;
import it.welvotor.tss.util.ServiceUtil;
import it.welvotor.tss.widget.Service;

import java.util.Map;

public class ServicesAvailabilityFragment extends Fragment implements SelfCloseFragment {
	
	private Service wifiService;
	private Service mobileDataService;
	private Service locationService;
    private ServicesAvailabilityLocker listaner;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. initUI posts through it, letting callers on other threads update
     * the views.
     */
    private Handler handler = new Handler();

    public ServicesAvailabilityFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so every host must
        // implement it.
        if(!(context instanceof ServicesAvailabilityLocker))
            throw new IllegalArgumentException(context.getClass().getName() + " not implement ServicesAvailabilityLocker");
        listaner = (ServicesAvailabilityLocker) context;
    }

    public static ServicesAvailabilityFragment newInstance() {
        ServicesAvailabilityFragment fragment = new ServicesAvailabilityFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	
        View view = inflater.inflate(R.layout.fragment_services_availability, container, false);
    	wifiService = view.findViewById(R.id.wifi);
    	mobileDataService = view.findViewById(R.id.mobile_data);
    	locationService = view.findViewById(R.id.location);

        return view;
    }
    
    public void close() {
    	FragmentActivity context = getActivity();
    	if(context != null) {
    		 FragmentManager fm = context.getSupportFragmentManager();
             fm.popBackStack();
    	}else {
    		Log.d(getClass().getName(), "null activity error");
    	}
    }
    
    /**
     * Precondition: onCreateView must have run so the three fields are set. The map must hold
     * WIFI, MOBILE_DATA and LOCATION. A missing key returns null, which fails when unboxed for
     * setEnabled.
     */
    public void initUI(Map<ServiceUtil.AvailableService, Boolean> servicesAvailability) {
    	handler.post(()->{
        	wifiService.setEnabled(servicesAvailability.get(ServiceUtil.AvailableService.WIFI));
            mobileDataService.setEnabled(servicesAvailability.get(ServiceUtil.AvailableService.MOBILE_DATA));
            locationService.setEnabled(servicesAvailability.get(ServiceUtil.AvailableService.LOCATION));
            
            // Listeners are set again on every call, each replacing the previous one.
            this.wifiService.setOnClickListener(v->{
            	Log.d(getTag(),"wifiService settings");
            	Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            	startActivity(wifiSettingsIntent);
            	
            });
            
            this.mobileDataService.setOnClickListener(v->{
            	Log.d(getTag(),"mobileServiceView settings");
            	// The mobile data entry opens the data roaming settings screen.
            	Intent dataRoamingSettingsIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            	startActivity(dataRoamingSettingsIntent);
            });

            this.locationService.setOnClickListener(v->{
            	Log.d(getTag(),"locationServiceView settings");
            	Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            	startActivity(locationSettingsIntent);
            });
    	});
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }



    /**
     * Host callback taking a service and its enabled flag. This fragment only stores the host
     * reference in listaner.
     */
    public interface ServicesAvailabilityLocker{
        public void notifyChangeServeiceStatus(ServiceUtil.AvailableService service , boolean isEnabled);
    }


}
