/*
 * Confirms a sent support request by showing its id, which is passed in as a string argument. The
 * close button pops the entire back stack.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import it.welvotor.tss.R;

public class SupportThankyouFragment extends BaseFragment {
    private static final String SUPPORT_ID = "SUPPORT_ID";

    public static SupportThankyouFragment newInstance(Integer requestId) {
        Bundle args = new Bundle();
        // `requestId` must not be null, since `toString()` is called on it. It is stored as a
        // string and read back with `getString`.
        args.putString(SUPPORT_ID, requestId.toString());
        SupportThankyouFragment fragment = new SupportThankyouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_thankyou_support, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView closeButton = view.findViewById(R.id.close_button);
        final TextView code = view.findViewById(R.id.code);

        closeButton.setOnClickListener(v -> {
            // A null name with `POP_BACK_STACK_INCLUSIVE` pops every back-stack entry, not just
            // this screen.
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        });

        // Without arguments, the code field keeps its layout text.
        if (getArguments() != null) {
            code.setText(getArguments().getString(SUPPORT_ID));
        }
    }
}
