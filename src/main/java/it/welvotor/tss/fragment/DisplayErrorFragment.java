/*
 * Shows an error title and message passed as arguments, logs both to Firebase Analytics as a
 * display_error event, and closes itself when retry is tapped.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.R;

public class DisplayErrorFragment extends BaseFragment {

    private final static String ERROR_TYPE = "ERROR_TYPE";
    private final static String ERROR_MESSAGE = "ERROR_MESSAGE";

    public static DisplayErrorFragment newInstance(String errorType, String errorMessage) {
        DisplayErrorFragment fragment = new DisplayErrorFragment();

        Bundle args = new Bundle();
        args.putString(ERROR_TYPE, errorType);
        args.putString(ERROR_MESSAGE, errorMessage);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_error, container, false);
        View retry = view.findViewById(R.id.retry);
        Bundle eventParams = new Bundle();

        if (getArguments() != null) {
            // getString with a default also returns the default when the key holds null, so a null
            // message from the caller is shown as an empty string.
            String errorType = getArguments().getString(ERROR_TYPE, getString(R.string.error));
            String errorMessage = getArguments().getString(ERROR_MESSAGE, "");

            eventParams.putString("type", errorType);
            eventParams.putString("message", errorMessage);

            ((TextView)view.findViewById(R.id.title)).setText(errorType);
            ((TextView)view.findViewById(R.id.message)).setText(errorMessage);
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(requireContext());
        // Without arguments the event is still logged, with an empty parameter bundle.
        analytics.logEvent("display_error", eventParams);

        // Retry only closes this screen; nothing here repeats the operation that failed.
        retry.setOnClickListener(v -> close());

        return view;
    }
}
