/*
 * Shows one alert in full. The id passed to newInstance goes into the fragment arguments, and
 * onCreateView reads it back, builds a detail request and fetches the alert through the list
 * service. While the request runs, the host's loader is shown; the success and failure callbacks
 * both stop it, so the pair stays balanced. On success the text views are filled and the link
 * becomes tappable.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.DetailRequest;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.util.UIUtil;

import java.util.Date;

public class AlertDetailFragment extends BaseFragment {
    public static final String IDENTIFY = "AlertDetailFragment";

    /**
     * Argument key under which newInstance stores the alert id; onCreateView reads the same key,
     * so the fragment must be built through newInstance.
     */
    private static final String ALERT_ID = "alert_id";

    private TextView country;
    private TextView content;
    private TextView link;
    private TextView title;
    private TextView date;
    private TextView hours;
    private TextView code;
    private ImageView backButton;

    public static AlertDetailFragment newInstance(Long id) {
        AlertDetailFragment fragment = new AlertDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ALERT_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_detail, container, false);

        country = view.findViewById(R.id.country);
        content = view.findViewById(R.id.content);
        link = view.findViewById(R.id.link);
        title = view.findViewById(R.id.title);
        date = view.findViewById(R.id.date);
        hours = view.findViewById(R.id.hours);
        code = view.findViewById(R.id.code);
        backButton = view.findViewById(R.id.left_icon);

        // The back icon pops the back stack through BaseFragment.close.
        backButton.setOnClickListener(v -> close());

        Long alertId = getArguments().getLong(ALERT_ID);

        DetailRequest request = new DetailRequest();
        // getLong yields a long that is boxed into a Long. intValue keeps only its low 32 bits, so
        // an id of 2147483648 becomes -2147483648.
        request.id = alertId.intValue();
        // The request also carries this device's id, the current time and ALERT as its info type.
        request.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
        request.timeStamp = new Date();
        request.infoType = InfoType.ALERT;
        parent.startLoader();
        ListServiceImpl.getInstance(getContext()).alertDetail(request).enqueue(new WelvotorCallback<Alert>(getContext(), db) {
            @Override
            protected void onResponse(Alert alert) {
                country.setText(alert.country);
                content.setText(alert.content);
                // The link text is underlined. Tapping it opens the URL, and any exception from
                // that is only logged, so a bad link leaves the screen unchanged.
                link.setText(SpannableUtil.style(alert.link, SpannableUtil.TYPE.UNDERLINE));
                link.setOnClickListener(v -> {
                    try {
                        UIUtil.openUrl(getActivity(), alert.link);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Errore nell'apertura del link " + alert.link);
                    }
                });
                code.setText(alert.code);
                title.setText(alert.title);
                // Both views format the same alert.date, one as day, month and year and the other
                // as hours and minutes.
                date.setText(WelvotorConstants.detailFragmentDateFormat.format(alert.date));
                hours.setText(WelvotorConstants.hoursFormat.format(alert.date));
                parent.stopLoader();
            }
            @Override
            protected void onFailure(ErrorResponse errorResponse) {
                super.onFailure(errorResponse);
                parent.stopLoader();
            }
        });

        return view;
    }
}
