/*
 * Settings screen that gathers changes into a DeviceSettings object and sends it to the server
 * only when the toolbar's left icon is tapped. onCreateView builds that object, reads the tracking
 * flags from the arguments and calls init. init fills the version, the localization switch and the
 * language from shared preferences and the stored configuration. The localization switch and the
 * language dialog update deviceSettings as the user acts, while the tracking switch notifies a
 * TrackingListener host instead. A language choice also changes the app locale and the stored
 * configuration at once, apart from the later save.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;

import it.welvotor.tss.BuildConfig;
import it.welvotor.tss.R;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.DeviceServiceImpl;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.DeviceSettings;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.widget.ToolBar;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends BaseFragment {
	/**
	 * Optional host callback. onAttach keeps it only when the host implements it; otherwise
	 * tracking toggles reach no one.
	 */
	public interface  TrackingListener {
		public void onTrackingChange(boolean newStatus);
	}
	private static final String IS_TRACKING_ENABLED = "IS_TRACKING_ENABLED";
	private static final String IS_TRACKING_LOCKED = "IS_TRACKING_LOCKED";
	/**
	 * Both flags are read from the arguments in onCreateView and applied to the tracking switch in
	 * onViewCreated. Locked disables the switch.
	 */
	private boolean isTrackingEnabled;
	private boolean isTrackingLocked;
	
	private TextView  languageName;
	private TextView appVersion;
	private SwitchButton tracking;
	private SwitchButton statusLocalization;
	private TextView termsAndCondition;
	/**
	 * Holds the resources configuration last changed by the language dialog.
	 */
	private Configuration configuration;
	private TrackingListener listener;
	private DeviceSettings deviceSettings;
	
	/**
	 * putBoolean unboxes both arguments, so neither may be null.
	 */
	public static SettingsFragment newInstance(Boolean isTrackingEnabled,Boolean isTrackingLocked) {
		SettingsFragment fragment = new SettingsFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean(IS_TRACKING_ENABLED,isTrackingEnabled);
		arguments.putBoolean(IS_TRACKING_LOCKED,isTrackingLocked);
		fragment.setArguments(arguments);
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh object is built for each view. The stateLoc of true is provisional, because init
		// replaces it with the stored preference.
		deviceSettings = new DeviceSettings();
		deviceSettings.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
		deviceSettings.timestamp = new Date();
		deviceSettings.stateLoc = true;
		
		View view = inflater.inflate(R.layout.fragment_settings, container,false);
		((ToolBar)view.findViewById(R.id.toolbar)).leftIconTapListener(v->{
			parent.startLoader();
			DeviceServiceImpl.getInstance(getContext())
			.saveDeviceSettings(deviceSettings)
			.enqueue( new Callback<Void>() {
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					// An error status is handled as a failure: the settings were not saved.
					if (!response.isSuccessful()) {
						onFailure(call, new IOException("Settings not saved: " + response.code()));
						return;
					}
					// On success the loader stops, parent.initView runs and then this fragment
					// closes.
					parent.stopLoader();
					parent.initView();
					close();
				}

				@Override
				public void onFailure(Call<Void> call, Throwable throwable) {
					// A failure logs, stops the loader and closes without retrying. The language
					// and localization preference already stored locally stay changed.
					Log.e(getClass().getName(),"Error ",throwable);
					parent.stopLoader();
					close();
				}
				
			});
		});
		
		isTrackingEnabled = getArguments().getBoolean(IS_TRACKING_ENABLED);
		isTrackingLocked = getArguments().getBoolean(IS_TRACKING_LOCKED);
		languageName = view.findViewById(R.id.language_name);
		appVersion = view.findViewById(R.id.app_version);
        tracking = view.findViewById(R.id.tracking);
        statusLocalization = view.findViewById(R.id.status_localization);
		// init needs the views bound above and deviceSettings created first, because it reads and
		// writes both.
		init();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tracking.setChecked(isTrackingEnabled);
		// The switch is usable only with the EXECUTE_TRACKINGS claim and when tracking is not
		// locked.
		tracking.setEnabled(hasPermission(Claim.EXECUTE_TRACKINGS) && !isTrackingLocked);
		tracking.setOnCheckedChangeListener((t,checked)->{
			if (listener!=null)
				listener.onTrackingChange(checked);
		});
	}
	
	
	
	public void init() {
		// getPreferences returns the private preferences file of this activity, so the
		// localization flag is kept per activity.
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		// The version text reads as name, a dash, then code. The name and code are also passed as
		// the parts to style bold.
		String appVersionName = String.format("%s - %s",BuildConfig.VERSION_NAME,BuildConfig.VERSION_CODE);
		appVersion.setText(SpannableUtil.style(appVersionName, SpannableUtil.TYPE.BOLD, BuildConfig.VERSION_NAME,String.valueOf(BuildConfig.VERSION_CODE)));
		
		// Each toggle updates deviceSettings and writes the preference at once. The server sees
		// the value only when the settings are saved.
		this.statusLocalization.setOnCheckedChangeListener((t,checked)->{
			
			deviceSettings.stateLoc = checked;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(WelvotorConstants.TRAVEL_STATE_LOCALZIZZATION, checked);
			editor.apply();
		});
		
		// Changing the switch needs the VIEW_TRIPS claim.
		this.statusLocalization.setEnabled(hasPermission(Claim.VIEW_TRIPS));
		
		// Defaults to true when no value has been stored yet.
		boolean stateLocalization = prefs.getBoolean(WelvotorConstants.TRAVEL_STATE_LOCALZIZZATION, true);
		this.statusLocalization.setChecked(stateLocalization);
		// setChecked neither calls the listener nor, while disabled, changes the switch, so the
		// stored preference is applied here.
		deviceSettings.stateLoc = stateLocalization;
		
		ConfigurationResponse configurationResponse = db.configurationDao().get();
		
		// The stored user language becomes both the label and the initial deviceSettings.language.
		String selectedLang = configurationResponse.settings.userInfo.language;
		languageName.setText(selectedLang);
		languageName.setOnClickListener(v->openSelectChoice());
		deviceSettings.language = selectedLang;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof TrackingListener)
			listener = (TrackingListener) context;
	}
	
	
	private void openSelectChoice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.label_language_choice));
		ConfigurationResponse response = db.configurationDao().get();
		List<String>  languages =   response.settings.languages;
		// The dialog lists the languages in stored order, and which indexes into that same list.
		builder.setItems(languages.toArray(new String[] {}), (d,which)-> {
			configuration = getResources().getConfiguration( );
			String selectedLang = languages.get(which);
			languageName.setText(selectedLang);
			deviceSettings.language = selectedLang;
			configuration.setLocale(Locale.forLanguageTag(selectedLang));
			DisplayMetrics displayMetrics =  getResources().getDisplayMetrics( );
			// updateConfiguration applies the locale to these Resources right away. Text that is
			// already shown is not reloaded by this call.
			getResources().updateConfiguration(configuration, displayMetrics);
			// Changed locale
			response.settings.userInfo.language = selectedLang;
			// The changed configuration is written back, so later calls to init read the new
			// language even if the save to the server fails.
			db.configurationDao().insert( response);
		} )
		.create()
		.show();
	}
}
