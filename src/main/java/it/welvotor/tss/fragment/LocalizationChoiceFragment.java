/*
 * Offers a choice between global and geolocated alerts on two cards.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.welvotor.tss.R;

public class LocalizationChoiceFragment extends BaseFragment implements SelfCloseFragment {

    public LocalizationChoiceFragment() {
    }

    public static LocalizationChoiceFragment newInstance() {
        LocalizationChoiceFragment fragment = new LocalizationChoiceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_localizzation_choice, container, false);
        View btnG = view.findViewById(R.id.global_alerts_button_card);
        View btnL = view.findViewById(R.id.geolocate_alerts_button_card);
        // Both cards share one handler path: saveAndClose, which only calls close, so either
        // choice simply dismisses the screen.
        btnG.setOnClickListener(v -> {
            saveAndClose();
        });
        btnL.setOnClickListener(v -> {
            saveAndClose();
        });
        return view;
    }

    private void saveAndClose() {
        close();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
