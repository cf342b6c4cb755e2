/*
 * Signs a user in with email and password and prepares the local database for the session. The
 * form is prefilled from remembered credentials in private SharedPreferences, and the login button
 * saves or clears them before calling the authentication service. On success the user and returned
 * configuration are written to the database, then the fragment closes, stops the loader and calls
 * the parent's onAfterLogin followed by initView. On failure an error screen opens, and analytics
 * events mark the forgot-password link and each login result.
 */
package it.welvotor.tss.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.welvotor.tss.R;
import it.welvotor.tss.rest.api.AuthenticationServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.KeystoreCipher;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.util.UIUtil;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.Date;

public class LoginFragment extends BaseFragment implements SelfCloseFragment {

    private static String TAG = "LoginFragment";
    private WelvotorButton loginButton;
    private TextInputLayout emailField;
    private TextInputLayout passwordField;
    private CheckBox rememberMe;
    private boolean permitExit = false;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container, false);
        loginButton = view.findViewById(R.id.login_button);
        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);
        rememberMe = view.findViewById(R.id.remember_me);
        TextView forgotPassword = view.findViewById(R.id.forgot_password);
        // The link text is underlined; tapping it logs an analytics event and hands a fixed
        // address to UIUtil.openUrl without touching the form.
        forgotPassword.setText(SpannableUtil.style(getString(R.string.forgot_password), SpannableUtil.TYPE.UNDERLINE));
        forgotPassword.setOnClickListener(v -> {
            FirebaseAnalytics.getInstance(requireContext()).logEvent("open_forgot_password", Bundle.EMPTY);
            Log.d(TAG, "login open reset password");
            UIUtil.openUrl(requireActivity(), "https://portal.example/Account/ForgotPassword");
        });
        loginButton.setEnabled(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (emailField != null && passwordField != null) {
            String email = emailField.getEditText().getText().toString();
            String password = passwordField.getEditText().getText().toString();
            outState.putString("email", email);
            outState.putString("password", password);
        }
    }

    @Override
    protected void onRestoreFragmentState(@NonNull Bundle savedInstanceState) {
        String email = savedInstanceState.getString("email");
        String password = savedInstanceState.getString("password");
        if (email != null && password != null) {
            emailField.getEditText().setText(email);
            passwordField.getEditText().setText(password);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent.hideInputMethod();
        // Remembered credentials count only when both keys hold non-empty text, so an email alone
        // prefills nothing. The stored password is decrypted with KeystoreCipher before it goes
        // into the field.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("it.welvotor.tss", Context.MODE_PRIVATE);
        String rememberUserEmail = sharedPreferences.getString("remember_me_email", "");
        String rememberUserPwd = sharedPreferences.getString("remember_me_psw", "");
        if (!rememberUserEmail.isEmpty() && !rememberUserPwd.isEmpty()) {
            emailField.getEditText().setText(rememberUserEmail);
            passwordField.getEditText().setText(KeystoreCipher.decrypt(rememberUserPwd));
            rememberMe.setChecked(true);
        }

        loginButton.setOnClickListener(v -> {
            String email = emailField.getEditText().getText().toString();
            String password = passwordField.getEditText().getText().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The password is stored encrypted, here and with the user.
            if (rememberMe.isChecked()) {
                editor.putString("remember_me_email", email)
                        .putString("remember_me_psw", KeystoreCipher.encrypt(password))
                        .apply();
            } else {
                // Passing null to putString removes the key, so unticking remember me wipes both
                // entries and the next visit starts with empty fields.
                editor.putString("remember_me_email", null)
                        .putString("remember_me_psw", null)
                        .apply();
            }
            parent.hideInputMethod();
            parent.startLoader();
            DeviceInfo deviceInfo = new DeviceInfo(requireActivity(), null);
            // The stored user is deleted before the request, so a failed login leaves no user row
            // in the database.
            db.userDao().delete();
            AuthenticationServiceImpl.login(getContext(), deviceInfo, email, password, (user, configurationResponse) -> {
                Log.d(TAG, "login success: " + user);
                FirebaseAnalytics.getInstance(requireContext()).logEvent("login_success", Bundle.EMPTY);
                // The typed email and the encrypted password are added to the returned user before
                // it is saved, and deviceUpdate records when this configuration was stored.
                user.email = email;
                user.password = KeystoreCipher.encrypt(password);
                db.userDao().insert(user);
                configurationResponse.settings.deviceUpdate = new Date();
                db.configurationDao().insert(configurationResponse);
                close();
                parent.stopLoader();
                parent.onAfterLogin();
                parent.initView();
            }, errorResponse -> {
                // The loader is stopped first so it does not stay up behind the error screen; the
                // server's error code and description go both into the analytics event and to
                // DisplayErrorFragment.
                parent.stopLoader();
                Bundle params = new Bundle();
                params.putString("type", errorResponse.error);
                params.putString("message", errorResponse.errorDescription);
                FirebaseAnalytics.getInstance(requireContext()).logEvent("login_failed", params);
                openFragment(DisplayErrorFragment.newInstance(errorResponse.error, errorResponse.errorDescription));
            });
        });
    }

    @Override
    public boolean onBackPressed() {
        // permitExit is never changed in this class, so this returns false.
        return permitExit;
    }
}
