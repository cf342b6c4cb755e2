/*
 * Lists each stored policy with a checkbox for every consent it contains. A
 * `SaveUserPolicyRequest` keeps one JSON entry per consent, in the form {Id, HasAgreed}. Toggling
 * a checkbox updates the matching entry and rechecks whether every consent that needs agreement is
 * agreed, which enables or disables the close button. On close, the consents are saved, the device
 * info is pushed, the returned configuration is stored and the screen closes. `onBackPressed`
 * returns false.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.welvotor.tss.R;
import it.welvotor.tss.rest.api.AuthenticationServiceImpl;
import it.welvotor.tss.rest.api.DeviceServiceImpl;
import it.welvotor.tss.rest.api.SaveUserPolicyRequest;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.Policy;
import it.welvotor.tss.rest.api.model.PolicyUserConsentModel;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsAndConditionsFragment extends BaseFragment implements SelfCloseFragment {
    private View view;
    /**
     * Device id and timestamp are set once in `onCreate`. The consent array is rebuilt on every
     * `onResume`.
     */
    private SaveUserPolicyRequest request = new SaveUserPolicyRequest();
    private List<Policy> policies = new ArrayList<>();
    private WelvotorButton closeButton;

    public static TermsAndConditionsFragment newInstance() {
        final TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request.setDeviceId(DeviceInfo.getCurrentInstance(getContext()).getDeviceId());
        // The timestamp marks when the screen was created, not when the consents are saved.
        request.setTimeStamp(new Date());
        request.setConsents(new JsonArray());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup containerConditions = view.findViewById(R.id.container_conditions);
        // Rows are cleared before rebuilding, so resuming does not add duplicate policies.
        containerConditions.removeAllViews();
        // Policies come from the stored configuration, which must be present with settings here.
        policies = db.configurationDao().get().settings.policies;
        // The consents are rebuilt with the views, so the request holds just what is shown.
        request.setConsents(new JsonArray());
        for (Policy policy : policies) {
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView titleView = new TextView(getContext());
            titleView.setText(policy.title);
            titleView.setLayoutParams(linearLayoutParams);
            titleView.setTextAppearance(getContext(), R.style.terms_title);

            TextView descriptionView = new TextView(getContext());
            descriptionView.setText(policy.description);

            descriptionView.setLayoutParams(linearLayoutParams);
            descriptionView.setTextAppearance(getContext(), R.style.terms_desc);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.addView(titleView);
            linearLayout.addView(descriptionView);

            // Each consent adds one row and one JSON entry, seeded with the model's stored
            // agreement so the request matches the initial checkboxes. For example, a policy with
            // two consents adds two rows and two entries.
            for (PolicyUserConsentModel model : policy.policyUserConsentModels) {
                linearLayout.addView(createConsentRow(model));
                final JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("Id", model.id);
                jsonObject.addProperty("HasAgreed", model.userHasAgreed);
                request.getConsents().add(jsonObject);
            }

            containerConditions.addView(linearLayout);
        }
        closeButton = view.findViewById(R.id.close_button);
        // The initial enabled state comes from the seeded entries, before any taps.
        closeButton.setEnabled(checkAllPolicyAgree());
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        closeButton.setOnClickListener(v -> {
            parent.startLoader();
            // Policies are saved first, and the device info is pushed only from the save callback.
            // A successful push replaces the stored configuration with the returned body; an error
            // status carries none and leaves it as it is.
            AuthenticationServiceImpl.saveUserPolicies(getContext(), request, x -> DeviceServiceImpl.getInstance(getContext()).pushDeviceInfo(DeviceInfo.getCurrentInstance(getContext())).enqueue(new Callback<ConfigurationResponse>() {
                @Override
                public void onResponse(Call<ConfigurationResponse> call, Response<ConfigurationResponse> response) {
                    ConfigurationResponse body = response.body();
                    if (body != null) db.configurationDao().insert(body);
                    close();
                    parent.stopLoader();
                }

                @Override
                public void onFailure(Call<ConfigurationResponse> call, Throwable t) {
                    close();
                    parent.stopLoader();
                }
            }));
            // The analytics event is logged as soon as the tap is handled, while the save is still
            // in flight.
            FirebaseAnalytics.getInstance(requireContext()).logEvent("terms_and_condition_exit", Bundle.EMPTY);
        });
    }

    private View createConsentRow(PolicyUserConsentModel model) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The checked state is set before the listener is attached, so seeding does not call
        // `onPolicyToggle`.
        checkBox.setChecked(model.userHasAgreed);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onPolicyToggle(model, isChecked);
        });
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.terms_desc);

        textView.setText(model.declarationDescription);
        // Tapping the text flips the checkbox, which in turn fires its change listener.
        textView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams layoutParamsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 40 above and 20 below each row.
        layoutParamsLayout.setMargins(0, 40, 0, 20);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParamsLayout);
        linearLayout.addView(checkBox);
        linearLayout.addView(textView);
        return linearLayout;
    }

    private void onPolicyToggle(PolicyUserConsentModel model, Boolean isChecked) {
        // Every entry with a matching Id is updated, not just the first. `model.userHasAgreed`
        // stays unchanged, and `onResume` rebuilds entries from the models.
        for (JsonElement el : request.getConsents()) {
            JsonObject obj = el.getAsJsonObject();
            if (obj.get("Id").getAsLong() == model.id) {
                obj.addProperty("HasAgreed", isChecked);
            }
        }
        closeButton.setEnabled(checkAllPolicyAgree());
    }

    // every consent that requires agreement must have an agreed entry in the request
    private boolean checkAllPolicyAgree() {
        // Returns false at the first consent with `requireAgree` that has no entry with its Id and
        // `HasAgreed` true. With no policies, or no required consents, it returns true. For
        // example, required consents 5 and 7 with only 5 agreed give false.
        for (Policy policy : policies) {
            for (PolicyUserConsentModel model : policy.policyUserConsentModels) {
                if (model.requireAgree) {
                    boolean exists = false;
                    for (JsonElement el : request.getConsents()) {
                        JsonObject obj = el.getAsJsonObject();
                        if (obj.get("Id").getAsLong() == model.id && obj.get("HasAgreed").getAsBoolean()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }
}
