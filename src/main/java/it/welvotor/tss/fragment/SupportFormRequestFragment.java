/*
 * Shows a form for sending a support request. The sender name comes from the stored configuration,
 * and the date and hour are the time the view is built. On send, the typed text, device id,
 * country code and a fresh timestamp go into a `SupportRequest`, which is posted through
 * `SupportServiceImpl`. On success the tracking listener is told, a `LOCK_TRACKING` event is
 * fired, and the form is replaced by a thank-you screen that shows the returned request id.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.SupportServiceImpl;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.SupportRequest;
import it.welvotor.tss.rest.api.model.tracking.TrackingState;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.UIUtil;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.Date;

public class SupportFormRequestFragment extends BaseFragment {
    /**
     * Set only in `onAttach`, when the hosting context implements `TrackingListener`. Otherwise it
     * stays null.
     */
    SettingsFragment.TrackingListener listener;

    public static SupportFormRequestFragment newInstance() {
        Bundle args = new Bundle();
        SupportFormRequestFragment fragment = new SupportFormRequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsFragment.TrackingListener) {
            listener = (SettingsFragment.TrackingListener) context;
        }
    }

    /**
     * Starts as "ITA" and is replaced in `onCreateView` by the code derived from the current
     * location. The send handler reads this field when clicked.
     */
    private String countryCode = "ITA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_support, container, false);
        ImageView back = view.findViewById(R.id.left_icon);
        TextView dateValue = view.findViewById(R.id.date);
        TextView hourValue = view.findViewById(R.id.hour);
        TextView senderValue = view.findViewById(R.id.sender);
        TextView textView = view.findViewById(R.id.text);
        WelvotorButton button = view.findViewById(R.id.send_button);
        back.setOnClickListener(v -> {
            close();
        });

        // When there is no stored configuration or it has no settings, the sender field keeps its
        // layout text.
        ConfigurationResponse entity = db.configurationDao().get();
        if (entity != null && entity.getSettings() != null) {
            senderValue.setText(entity.getSettings().userInfo.getFullName());
        }
        // Date and hour show when the view was created. The request timestamp is taken at click
        // time, so the two can differ.
        dateValue.setText(WelvotorConstants.detailFragmentDateFormat.format(new Date()));
        hourValue.setText(WelvotorConstants.hoursFormat.format(new Date()));

        countryCode = UIUtil.getAlpha3ISO(getContext(), MainActivity.getCurrentLocation());

        button.setOnClickListener(v -> {
            // The keyboard is hidden and focus cleared before the loader starts, so the input does
            // not stay active behind it.
            parent.hideInputMethod();
            textView.clearFocus();
            parent.initView();
            SupportRequest request = new SupportRequest();
            request.countryCode = this.countryCode;
            request.description = textView.getText().toString();
            request.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
            request.timestamp = new Date();
            parent.startLoader();
            // The body is read from the text view at click time, so each tap sends whatever is
            // typed then.
            SupportServiceImpl.getInstance(getContext()).add(request).enqueue(new WelvotorCallback<TrackingState>(getContext(), db) {
                @Override
                protected void onResponse(TrackingState trackingState) {
                    listener.onTrackingChange(true);
                    EventManager.trigger(WelvotorConstants.LOCK_TRACKING, true);
                    // The form closes first, then the loader stops and the thank-you screen opens
                    // with the `requestId` from the response.
                    close();
                    parent.stopLoader();
                    openFragment(SupportThankyouFragment.newInstance(trackingState.requestId));
                }
            });

        });

        return view;
    }
}
