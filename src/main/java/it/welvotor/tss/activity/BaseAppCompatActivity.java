/*
 * Gives the app's activities shared behaviour. On create it stores the application context in a
 * static field and opens the Room database that the claim check and subclasses read. hasPermission
 * refreshes the cached claim list from the stored configuration before it tests the requested
 * claims. The fragment helpers replace a container's contents and push each change onto the back
 * stack, and closeLastFragment pops it. A Room migration from schema 12 to 13 is kept here as a
 * public constant.
 */
package it.welvotor.tss.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.store.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens. It takes the shared Room database on create and checks user claims against the stored
 * configuration.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Static, so code without an activity reference can reach a Context through getContext. It
     * stays null until the first activity's onCreate runs.
     */
    private static Context appContext;
    protected List<Claim> claims = new ArrayList<>();
    /**
     * Stays null if AppDatabase.getInstance threw in onCreate, because that error is only logged.
     */
    protected AppDatabase db;
    /**
     * Adds email and password columns to User and then empties the table. Every stored user is
     * dropped on the upgrade, so SplashScreen then finds no access token and requests login.
     */
    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE User ADD COLUMN email TEXT");
            database.execSQL("ALTER TABLE User ADD COLUMN password TEXT");
            database.execSQL("DELETE FROM User");
        }
    };

    public static Context getContext(){
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        try {
            //Room
            db = AppDatabase.getInstance(getApplicationContext());
        } catch (Exception e){
            Log.e(BaseAppCompatActivity.class.getName(), "Errore nell'inizializzazione del db ", e);
        }
    }

    /**
     * Returns true only if every requested claim is present, and true when no claims are passed.
     * If the stored configuration has settings but no user info or claims, it logs an analytics
     * event and returns false. If there is no configuration or no settings, it checks against the
     * claims cached by an earlier call, which start empty.
     */
    public boolean hasPermission(Claim... requestedClaims){
        ConfigurationResponse config = db.configurationDao().get();
        if (config != null && config.settings != null) {
            if (config.settings.userInfo != null && config.settings.userInfo.claims != null){
                this.claims = config.settings.userInfo.claims;
            }
            else {
                FirebaseAnalytics.getInstance(getContext()).logEvent("user_info_or_claims_null", Bundle.EMPTY);
                return false;
            }
        }
        for (Claim claim : requestedClaims) {
            if (!this.claims.contains(claim))
                return false;
        }
        return true;
    }


    protected void onClaimsUpdate(List<Claim> claims){

    }

    /**
     * Uses commit(), which throws if it is called after the activity's state is saved, unlike the
     * other overloads.
     */
    protected FragmentTransaction openFragment(Fragment fragment, int layoutId){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(layoutId, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getTag());
        fragmentTransaction.commit();
        return fragmentTransaction;
    }

    protected FragmentTransaction openFragment(Fragment fragment){
        return openFragment(fragment, null, null, true);
    }
    /**
     * Replaces the contents of R.id.fragment_layout and applies custom animations only when both
     * are given. With commit false, the transaction comes back uncommitted and the caller must
     * commit it. With commit true, commitAllowingStateLoss does not throw after state is saved,
     * but the change can be lost on restore.
     */
    protected FragmentTransaction openFragment(Fragment fragment, Integer inAnim, Integer outAnim, boolean commit){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (inAnim != null && outAnim != null)
            fragmentTransaction.setCustomAnimations(inAnim, outAnim);
        fragmentTransaction.replace(R.id.fragment_layout, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getTag());

        if (commit)
            fragmentTransaction.commitAllowingStateLoss();

        return fragmentTransaction;
    }

    protected void closeLastFragment(){
        getSupportFragmentManager().popBackStack();
    }

    protected boolean isServiceRunning(Class<? extends Service> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE lifts the count limit. Since Android O this deprecated call returns
        // only the caller's own services, and they are matched by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d(getLocalClassName(), "close " + service.service.getClassName());
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard(){
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.
                        INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getCurrentFocus();
        if (v == null)
            return;

        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
