/*
 * Shows the steps of the current travel and lets the user start a trip or move it one step
 * forward. The travel id and an optional step ordinal come from the arguments; with no step, an
 * empty pane offers to start a trip. A step button only asks the parent to update the status and
 * starts the loader; the redraw and loader stop happen later in syncToApi. The event subscription
 * lives from onCreateView to onDestroyView.
 */
package it.welvotor.tss.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.constants.TravelStateStep;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.CurrentTravelState;
import it.welvotor.tss.rest.api.DeviceTravelState;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.TravelStateServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.util.UIUtil;
import it.welvotor.tss.widget.WelvotorButton;
import it.welvotor.tss.widget.StepItem;

import java.util.Date;
import java.util.UUID;

public class MyStatusDetailFragment extends BaseFragment {

    private static final String TRAVEL_STATE_STEP = "TRAVEL_STATE_STEP";
    private static final String CURRENT_TRAVEL_ID = "CURRENT_TRAVEL_ID";
    private View view;
    private int travelId;
    private UUID travelStateEvent;

    public static MyStatusDetailFragment newInstance(int currentTravel, TravelStateStep travelStateStep) {
        Bundle args = new Bundle();
        args.putInt(CURRENT_TRAVEL_ID, currentTravel);
        // A null step leaves the key out, so onCreateView reads the -1 default and shows the start
        // pane.
        if (travelStateStep != null) {
            args.putInt(TRAVEL_STATE_STEP, travelStateStep.ordinal());
        }
        MyStatusDetailFragment fragment = new MyStatusDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_my_status, container, false);
        this.view = view;
        view.findViewById(R.id.left_icon).setOnClickListener(v -> close());
        // The host answers each step it sends with this event; the screen then shows the server's state.
        travelStateEvent = EventManager.on(WelvotorConstants.TRAVEL_STATE_UPDATED, state -> syncToApi(travelId));
        int travelStateStep = getArguments().getInt(TRAVEL_STATE_STEP, -1);
        // refreshView stores the id in the travelId field that the event handler reads when it
        // fires, so each sync asks about the travel last shown.
        refreshView(getArguments().getInt(CURRENT_TRAVEL_ID, 0), travelStateStep);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventManager.destroy(travelStateEvent);
        super.onDestroyView();
    }

    private void sendStep(TravelStateStep step) {
        // The loader started here stays up until the request made in syncToApi completes.
        parent.startLoader();
        parent.updateStatus(step);
    }

    private void refreshView(int travelId, int stepPos) {
        this.travelId = travelId;
        if (stepPos < 0) {
            RelativeLayout emptyView = view.findViewById(R.id.start_travel_pane);
            view.findViewById(R.id.start_new_trip).setOnClickListener(v -> sendStep(TravelStateStep.STARTED));
            view.findViewById(R.id.back_to_home).setOnClickListener(v -> {
                close();
            });
            emptyView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.start_travel_pane).setVisibility(View.GONE);
            // stepPos is a TravelStateStep ordinal, taken either from the arguments or from the
            // server list size minus one.
            TravelStateStep currentStep = TravelStateStep.values()[stepPos];
            TextView title = view.findViewById(R.id.title);
            Drawable icon = getResources().getDrawable(currentStep.getIcon(), view.getContext().getTheme());
            // mutate gives this drawable its own state, so the tint does not spread to other uses
            // of the same icon resource.
            icon.mutate();
            DrawableCompat.setTint(icon, UIUtil.getColor(view.getContext(), R.color.primary_blue));
            title.setText(SpannableUtil.image(icon, getString(currentStep.getLabel()).toUpperCase()));
            for (TravelStateStep step : TravelStateStep.values()) {
                // Step widgets are found by a tag equal to their ordinal, and each step up to the
                // current one is active, so at ordinal 2 the items tagged "0", "1" and "2" light
                // up. Steps without a tagged view are skipped.
                StepItem stepView = view.findViewWithTag(String.valueOf(step.ordinal()));
                if (stepView != null) {
                    stepView.setText(getString(step.getLabel()).toUpperCase());
                    stepView.setActive(step.ordinal() <= currentStep.ordinal());
                }
            }
            WelvotorButton nextStepButton = view.findViewById(R.id.next_step_button);
            // Only steps ordered before CANCELLED get a next button, and it sends the step with
            // the following ordinal.
            if (currentStep.ordinal() < TravelStateStep.CANCELLED.ordinal()) {
                nextStepButton.setVisibility(View.VISIBLE);
                nextStepButton.setOnClickListener(v -> sendStep(TravelStateStep.values()[currentStep.ordinal() + 1]));
            } else {
                nextStepButton.setVisibility(View.GONE);
            }
        }
    }

    private void syncToApi(int travelId) {
        DeviceTravelState deviceTravelState = new DeviceTravelState();
        deviceTravelState.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
        deviceTravelState.timeStamp = new Date();
        deviceTravelState.refId = travelId;
        TravelStateServiceImpl.getInstance(getContext()).getCurrent(deviceTravelState).enqueue(new WelvotorCallback<CurrentTravelState>(getContext(), db) {
            @Override
            protected void onResponse(CurrentTravelState response) {
                if (response.deviceTravelStateList != null) {
                    // The size minus one is used as the current ordinal, so three entries redraw
                    // at ordinal 2 and an empty list gives -1, showing the start pane again. The
                    // server's id replaces the one from the arguments.
                    refreshView(response.id, response.deviceTravelStateList.size() - 1);
                    // When the list has exactly four entries, a dialog reports completion and its
                    // OK button closes this screen.
                    if (response.deviceTravelStateList.size() == 4) {
                        new AlertDialog.Builder(MyStatusDetailFragment.this.getContext())
                                .setTitle(R.string.label_my_status_home)
                                .setMessage(R.string.label_my_status_completed)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> MyStatusDetailFragment.this.close())
                                .show();
                    }
                }
            }

            @Override
            protected void onComplete() {
                // Stops the loader that sendStep started.
                MyStatusDetailFragment.this.parent.stopLoader();
            }
        });

    }
}
