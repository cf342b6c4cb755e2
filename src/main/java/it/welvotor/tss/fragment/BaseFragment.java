package it.welvotor.tss.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import it.welvotor.tss.R;
import it.welvotor.tss.activity.MainActivity;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.model.User;
import it.welvotor.tss.store.AppDatabase;

/**
 * The base class for app screens. It holds the shared Room database and the host activity once
 * attached.
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    protected InteractionListerner parent;
    protected Bundle _fragmentState = new Bundle();
    protected AppDatabase db;

    public BaseFragment() {
        try {
            // Each fragment instance takes the shared database via MainActivity's context. On
            // failure the error is logged and db stays null.
            db = AppDatabase.getInstance(MainActivity.getContext());
        } catch (Exception e) {
            Log.e(TAG, "Errore nell'inizializzazione del db ", e);
        }
    }

    /**
     * Save the fragment state when paused
     */
    @Override
    public void onPause() {
        super.onPause();
        onSaveInstanceState(_fragmentState);
    }

    /**
     * Restore the saved fragment state once the view is created
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // This passes the bundle filled in onPause, not the system-provided one, so restore sees
        // this instance's last paused state.
        super.onViewCreated(view, _fragmentState);
        onRestoreFragmentState(_fragmentState);
    }

    /**
     * Hook for subclasses to restore their state, called from onViewCreated
     *
     * @param savedInstanceState the saved fragment state
     */
    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Helper for checking user claim
     */
    public boolean hasPermission(Claim... claims) {
        // Throws if the host activity does not implement InteractionListerner, since parent is
        // then never assigned.
        return parent.hasPermission(claims);
    }

    /**
     * Notify the parent activity when detached
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (parent != null) {
            parent.onDetachFragment();
        }
    }

    /**
     * save parent activity refs
     * on activity attach
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // parent is set only for hosts implementing InteractionListerner. Otherwise it stays null.
        if(context instanceof InteractionListerner) {
            parent = (InteractionListerner) context;
        }
    }

    /**
     * Method to open the specific fragment
     */
    protected void openFragment(BaseFragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_layout, fragment, fragment.getTag())
                    .addToBackStack(fragment.getTag())
                    .commitAllowingStateLoss();
        } else {
            Log.d(TAG, "null activity error");
        }
    }

    /**
     * Opens the error screen with the message, only while this screen is shown.
     */
    protected void showError(String message) {
        if (isAdded()) openFragment(DisplayErrorFragment.newInstance(getString(R.string.error), message));
    }

    /**
     * Go back to the previous fragment
     */
    protected void close() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            Log.d(TAG, "null activity error");
        }
    }

    /**
     * Compose the authorization token of the stored user, or null if missing
     */
    protected String getToken() {
        User user = db.userDao().getUser();
        if (user == null || TextUtils.isEmpty(user.getTokenType()) || TextUtils.isEmpty(user.getAccessToken())) {
            return null;
        }
        // The result is the token type and access token joined by a space, for example "Bearer
        // abc123".
        return String.format("%s %s", user.getTokenType(), user.getAccessToken());
    }

    protected void backToHome() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A null name with INCLUSIVE pops every back-stack entry, returning to the root
            // screen.
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            Log.d(TAG, "null activity error");
        }
    }

}
