/*
 * Diagnostic screen with app and device facts plus the fields of the stored configuration
 * settings. onCreateView inflates the layout and binds the views; onViewCreated then fills them
 * with fixed facts first, then one name/value row per declared field of the settings object read
 * by reflection, then the last known location if there is one. The rows are added to the container
 * of the newly created view.
 */
package it.welvotor.tss.fragment;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.welvotor.tss.BuildConfig;
import it.welvotor.tss.R;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.util.DeviceInfo;

import java.lang.reflect.Field;
import java.util.Date;

public class DeviceInfoFragment extends BaseFragment {

    //region variables
    private DeviceInfo deviceInfo;

    private TextView appVersion;
    private TextView buildVersion;
    private TextView device;
    private TextView os;
    private TextView environment;
    private TextView firmware;
    private TextView hostEnviroment;
    private TextView latlng;
    private CheckBox locationperm;
    private LinearLayout settingsListContainer;

    private static final String TAG = "DeviceInfoFragment";
    //endregion variables

    public static DeviceInfoFragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug, container, false);
        // Reads the app version, device ID and OS text shown in onViewCreated.
        deviceInfo = DeviceInfo.getCurrentInstance(getContext());

        appVersion = view.findViewById(R.id.appversion);
        buildVersion = view.findViewById(R.id.buildVersion);
        device = view.findViewById(R.id.device);
        os = view.findViewById(R.id.os);
        environment = view.findViewById(R.id.environment);
        firmware = view.findViewById(R.id.firmware);
        locationperm = view.findViewById(R.id.locationperm);
        latlng = view.findViewById(R.id.latlng);
        settingsListContainer = view.findViewById(R.id.settings_list_container);
        hostEnviroment = view.findViewById(R.id.hostEnviroment);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appVersion.setText(deviceInfo.getAppVersion());
        buildVersion.setText(String.valueOf(BuildConfig.VERSION_CODE));
        device.setText(deviceInfo.getDeviceId());
        os.setText(deviceInfo.getOs());
        environment.setText(BuildConfig.BUILD_TYPE);
        firmware.setText(Build.DISPLAY);
        hostEnviroment.setText("https://api.example/");

        ConfigurationResponse configuration = db.configurationDao().get();

        // getDeclaredFields lists every field the settings class itself declares, private ones
        // included; Policies and UserInfo are skipped by a case-insensitive name match.
        for (Field field : configuration.settings.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (name.equalsIgnoreCase("Policies") || name.equalsIgnoreCase("UserInfo")) continue;

            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            String value;

            try {
                // Date fields go through the shared date format; any other type uses
                // String.valueOf, so a null value is shown as the text null.
                if (field.getType() == Date.class) {
                    Date date = (Date) field.get(configuration.settings);
                    value = WelvotorConstants.detailSupportFragmentDateFormat.format(date);
                } else {
                    value = String.valueOf(field.get(configuration.settings));
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                value = "-";
            }



            TextView nameView = new TextView(getContext());
            nameView.setTextAppearance(getContext(), R.style.Style14Grey50Regular);
            nameView.setText(name);
            // setTextSize is called after setTextAppearance, so these sizes override the style's
            // size: names at 16sp and values at 12sp.
            nameView.setTextSize(16);

            TextView valueView = new TextView(getContext());
            valueView.setTextAppearance(getContext(), R.style.Style16BlackRegular);
            valueView.setText(value);
            valueView.setTextSize(12);

            row.addView(nameView);
            row.addView(valueView);

            settingsListContainer.addView(row);
        }

        // Last location kept by MainActivity; when it is null, latlng keeps its text from the
        // layout. %f prints six decimals in the default locale, so 45.5 becomes 45.500000.
        Location currentLocation = MainActivity.getCurrentLocation();
        if (currentLocation != null) {
            latlng.setText(String.format("Latitude: %f\nLongitude: %f", currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
    }
}
