/*
 * Plays one course inside a WebView after a login carried out outside it. onCreateView reads the
 * course ID, sets up the WebView, then chains two OkHttp calls: the first fetches a page and
 * extracts a hidden verification token from its HTML, and the second passes that token, the first
 * response's headers and the stored user to getCookie. Cookies loaded from MyCookieJar are then
 * copied into the WebView's CookieManager, and only after that is the course URL loaded. A failure
 * in either call replaces this screen with the error screen. Orientation follows the sensor while
 * the screen is open and goes back to portrait on back or destroy.
 */
package it.welvotor.tss.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import it.welvotor.tss.R;
import it.welvotor.tss.model.Course;
import it.welvotor.tss.model.User;
import it.welvotor.tss.rest.api.AbstractRetrofit;
import it.welvotor.tss.service.CoursesServiceImpl;
import it.welvotor.tss.util.MyCookieJar;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.Response;

public class CoursesWebView extends BaseFragment implements SelfCloseFragment {
    private RelativeLayout loader;
    private static String ARG_COURSE_ID = "courseId";
    /**
     * Set to false by the first onPageStarted, so only the first page start re-shows the loader;
     * later navigations within the WebView do not.
     */
    private Boolean firstStart = true;

    private static String TAG = "CoursesWebView";
    private WebView myWebView;

    public static CoursesWebView newInstance(Course course) {
        CoursesWebView fragment = new CoursesWebView();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_COURSE_ID, course.courseId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets the course rotate with the device; onBackPressed and onDestroy put portrait back.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        View view = inflater.inflate(R.layout.fragment_courses_web_view, container, false);

        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // getInt returns 0 when the key is missing, so a bundle without a course ID yields
        // courseId 0 in the URL.
        Integer courseId = bundle.getInt(ARG_COURSE_ID);

        //region class variables
        myWebView = view.findViewById(R.id.webview);
        loader = view.findViewById(R.id.loader);
        //endregion class variables

        //region WebView initialize
        loader.setVisibility(View.VISIBLE);

        // JavaScript is turned on for the course player; WebChromeClient lets the WebView handle
        // browser UI events such as dialogs and progress.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted");
                if (firstStart) {
                    firstStart = false;
                    loader.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished");
                // Every finished page hides the loader, including pages reached later by
                // navigation inside the WebView.
                loader.setVisibility(View.GONE);
            }
        });
        //endregion WebView initialize

        //region initialize fragment
        User user = db.userDao().getUser();

        new CoursesServiceImpl(getContext())
                .getBrowser()
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Captures the value attribute of the hidden __RequestVerificationToken
                        // input; group 1 may hold letters, digits, underscores and hyphens.
                        String regex = "<input name=\"__RequestVerificationToken\" type=\"hidden\" value=\"([\\w-_]*)\"";
                        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);

                        // string() reads the whole body and closes it, so the first response is
                        // consumed here.
                        Matcher matcher = pattern.matcher(response.body().string());
                        String value = "";

                        // With no match the token stays an empty string and the second call is
                        // still made.
                        if (matcher.find()) value = matcher.group(1);

                        Headers headers = response.headers();

                        new CoursesServiceImpl(getContext())
                                .getCookie(value, headers, user)
                                .enqueue(new Callback() {
                                    @Override
                                    public void onResponse(Call call, Response response) {
                                        // Only the jar's cookies are used, not the page.
                                        response.close();
                                        // Each cookie in the jar is set for the web base URL, so
                                        // the WebView sends it with the course page; which cookies
                                        // loadForRequest returns for a null URL depends on
                                        // MyCookieJar.
                                        CookieManager cookieManager = CookieManager.getInstance();
                                        cookieManager.acceptCookie();

                                        for (Cookie cookie : new MyCookieJar().loadForRequest(null)) {
                                            Log.i("setCookie", cookie.name());

                                            cookieManager.setCookie(AbstractRetrofit.webUrl(), cookie.toString());
                                        }

                                        cookieManager.setAcceptCookie(true);

                                        // This code runs on an OkHttp thread, and WebView methods
                                        // must be called on the WebView's own thread, so the rest
                                        // is posted to it.
                                        myWebView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cookieManager.setAcceptThirdPartyCookies(myWebView, true);

                                                // With saved state the page is left to what
                                                // onRestoreFragmentState restored; loading the URL
                                                // again would replace it.
                                                if (savedInstanceState == null) {
                                                    myWebView.loadUrl(AbstractRetrofit.webUrl() + "/Lms/PlayCourse?courseId=" + String.valueOf(courseId));
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        showError(e);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        showError(e);
                    }
                });
        //endregion initialize fragment

        return view;
    }

    /**
     * The course can't be opened: this screen gives way to the error screen, as a detail does.
     * Called on OkHttp's thread, so the work is posted.
     */
    private void showError(IOException e) {
        myWebView.post(() -> {
            close();
            openFragment(DisplayErrorFragment.newInstance(getString(R.string.error), e.getMessage()));
        });
    }

    //region Bundle
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Stores the WebView's history and current page in the fragment's bundle for
        // onRestoreFragmentState to read.
        myWebView.saveState(bundle);
    }

    @Override
    protected void onRestoreFragmentState(@NonNull Bundle savedInstanceState) {
        super.onRestoreFragmentState(savedInstanceState);

        myWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Puts portrait back even when the fragment leaves without going through onBackPressed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //endregion Bundle

    //region SelfCloseFragment
    @Override
    public boolean onBackPressed() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Releases the WebView on back; myWebView is null only when no view was ever created.
        if (myWebView != null) myWebView.destroy();

        return true;
    }

    //endregion SelfCloseFragment
}
