/*
 * Runs the home screen and opens every feature screen as a fragment over it. onCreate binds the
 * views and menu listeners and builds the travel-status wizard. It also subscribes to EventManager
 * events, keeping each id in events until onDestroy, and registers the services monitor. It then
 * either shows login or refreshes the home through initView and onAfterLogin. Travel state comes
 * from the server through showTravelState into currentTravelId, currentStep and the wizard, and
 * goes back out through updateStatus. Tracking state lives in isTracking and isTrackingLocked and
 * is redrawn by refreshTrackingButton; logout waits for tracking to stop through logoutPending.
 */
package it.welvotor.tss.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationServices;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import it.welvotor.tss.EventManager;
import it.welvotor.tss.R;
import it.welvotor.tss.adapter.AbstractItemAdapter;
import it.welvotor.tss.adapter.AlertsAdapter;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.constants.TravelStateStep;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.fragment.AlertDetailFragment;
import it.welvotor.tss.fragment.AlertListFragment;
import it.welvotor.tss.fragment.ChatFragment;
import it.welvotor.tss.fragment.CoursesFragment;
import it.welvotor.tss.fragment.DeviceInfoFragment;
import it.welvotor.tss.fragment.DocsListFragment;
import it.welvotor.tss.fragment.EssentialServicesMonitor;
import it.welvotor.tss.fragment.FiltersFragment;
import it.welvotor.tss.fragment.InteractionListerner;
import it.welvotor.tss.fragment.ListFragment;
import it.welvotor.tss.fragment.LocalizationChoiceFragment;
import it.welvotor.tss.fragment.LoginFragment;
import it.welvotor.tss.fragment.MyStatusDetailFragment;
import it.welvotor.tss.fragment.NewsDetailFragment;
import it.welvotor.tss.fragment.NewsListFragment;
import it.welvotor.tss.fragment.ProfileFragment;
import it.welvotor.tss.fragment.SelfCloseFragment;
import it.welvotor.tss.fragment.ServicesAvailabilityFragment;
import it.welvotor.tss.fragment.SettingsFragment;
import it.welvotor.tss.fragment.SupportFormDetailFragment;
import it.welvotor.tss.fragment.SupportListFragment;
import it.welvotor.tss.fragment.TermsAndConditionsFragment;
import it.welvotor.tss.listener.WelvotorPermissionListener;
import it.welvotor.tss.model.User;
import it.welvotor.tss.receiver.LastStateTimer;
import it.welvotor.tss.receiver.TrackingTimer;
import it.welvotor.tss.rest.api.AuthenticationServiceImpl;
import it.welvotor.tss.rest.api.CurrentTravelState;
import it.welvotor.tss.rest.api.DeviceServiceImpl;
import it.welvotor.tss.rest.api.DeviceTravelState;
import it.welvotor.tss.rest.api.DeviceTravelStateItem;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.rest.api.HomeLists;
import it.welvotor.tss.rest.api.HomeListsRequest;
import it.welvotor.tss.rest.api.TravelStateServiceImpl;
import it.welvotor.tss.rest.api.UserRequest;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.News;
import it.welvotor.tss.rest.api.model.Settings;
import it.welvotor.tss.rest.api.model.UserStatusNotification;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.service.TrackingLocalService;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.ServiceUtil;
import it.welvotor.tss.widget.NavigationMenuItem;
import it.welvotor.tss.widget.StatusWizard;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's shell: the home view (alert tiles, news rows, menu, travel status, tracking button)
 * with every fragment opened over it in R.id.fragment_layout.
 */
public class MainActivity extends BaseAppCompatActivity implements InteractionListerner,
        FiltersFragment.OnFilterChangeListener,
        ServicesAvailabilityFragment.ServicesAvailabilityLocker,
        SettingsFragment.TrackingListener {

    private static final String TAG = "MainActivity";
    /**
     * Boolean extra; when true, onCreate opens LoginFragment instead of loading the home with
     * initView and onAfterLogin.
     */
    public static final String REQUEST_LOGIN = "REQUEST_LOGIN";

    /**
     * The last location the fused location client gave once the permission was granted; null
     * before that.
     */
    private static Location currentLocation;

    private RecyclerView alertsList;
    private RecyclerView newsList;
    private StatusWizard statusWizard;
    private WelvotorButton trackingButton;
    private View loader;
    /**
     * Menu entries whose active state follows the user's claims, set on every initView.
     */
    private NavigationMenuItem menuAlerts;
    private NavigationMenuItem menuNews;
    private NavigationMenuItem menuDocs;
    private NavigationMenuItem menuSupport;
    private NavigationMenuItem menuCourses;
    private NavigationMenuItem menuChat;
    private NavigationMenuItem menuMyStatus;

    /**
     * Id of the travel in the last server reply, or 0 when the reply had none; sent as refId by
     * updateStatus and given to MyStatusDetailFragment.
     */
    private int currentTravelId;
    /**
     * Step of the last item in the travel state list; null when that list is empty.
     */
    private TravelStateStep currentStep;
    /**
     * Seeded in onCreate from whether TrackingLocalService runs, then changed by onTrackingChange
     * and the TRACKING event.
     */
    private boolean isTracking;
    /**
     * Set only by the LOCK_TRACKING event; it disables the tracking button and is passed to
     * SettingsFragment.
     */
    private boolean isTrackingLocked;
    /**
     * Set when logout must first stop tracking; LOGOUT_STOP_TRACKING logs out from the server only
     * while it is true.
     */
    private boolean logoutPending;

    /**
     * Receiver registered in onCreate and unregistered in onDestroy.
     */
    private EssentialServicesMonitor servicesMonitor;
    /**
     * Seeded once in onCreate, then kept current by notifyChangeServeiceStatus.
     */
    private Map<ServiceUtil.AvailableService, Boolean> servicesAvailability;
    /**
     * The availability fragment this activity opened, or null; while it is set no second one is
     * opened.
     */
    private ServicesAvailabilityFragment servicesAvailabilityFragment;
    /**
     * Ids returned by EventManager.on, each passed to EventManager.destroy in onDestroy so the
     * handlers do not outlive the activity.
     */
    private List<UUID> events = new ArrayList<>();

    /**
     * Static, so other components can read it; null until the permission is granted and a location
     * has arrived.
     */
    public static Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * True when no process of this app runs with foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A process can host several packages, so each entry is compared with this app's
                // package name.
                for (String pkg : processInfo.pkgList) {
                    if (pkg.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        alertsList = findViewById(R.id.alerts_list);
        newsList = findViewById(R.id.news_list);
        statusWizard = findViewById(R.id.status_wizard);
        trackingButton = findViewById(R.id.tracking_button);
        loader = findViewById(R.id.main_loader);
        menuAlerts = findViewById(R.id.menu_alerts);
        menuNews = findViewById(R.id.menu_news);
        menuDocs = findViewById(R.id.menu_docs);
        menuSupport = findViewById(R.id.menu_support);
        menuCourses = findViewById(R.id.menu_courses);
        menuChat = findViewById(R.id.menu_chat);
        menuMyStatus = findViewById(R.id.menu_my_status);

        // Alerts scroll sideways as tiles, news scroll down as rows.
        alertsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        newsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The entries needing a claim do nothing while inactive (NavigationMenuItem.setActive).
        menuAlerts.setOnClickListener(v -> openFragment(AlertListFragment.newInstance()));
        menuNews.setOnClickListener(v -> openFragment(NewsListFragment.newInstance()));
        menuDocs.setOnClickListener(v -> openFragment(DocsListFragment.newInstance()));
        menuSupport.setOnClickListener(v -> openFragment(SupportListFragment.newInstance()));
        menuCourses.setOnClickListener(v -> openFragment(CoursesFragment.newInstance()));
        menuChat.setOnClickListener(v -> openFragment(ChatFragment.newInstance()));
        // currentTravelId and currentStep are read at click time, so the fragment gets the last
        // shown travel state: 0 and null before any reply.
        menuMyStatus.setOnClickListener(v -> openFragment(MyStatusDetailFragment.newInstance(currentTravelId, currentStep)));
        findViewById(R.id.menu_profile).setOnClickListener(v -> openFragment(ProfileFragment.newInstance()));
        // The tracking flags are also read at click time, so the settings screen opens with the
        // current state.
        findViewById(R.id.menu_settings).setOnClickListener(v -> openFragment(SettingsFragment.newInstance(isTracking, isTrackingLocked)));
        findViewById(R.id.menu_device_info).setOnClickListener(v -> openFragment(DeviceInfoFragment.newInstance()));
        findViewById(R.id.menu_localization).setOnClickListener(v -> openFragment(LocalizationChoiceFragment.newInstance()));

        // Only visible steps, in enum order, become wizard steps; tapping one calls updateStatus
        // with that step.
        List<StatusWizard.Step> steps = new ArrayList<>();
        for (TravelStateStep step : TravelStateStep.values()) {
            if (step.isVisible()) {
                steps.add(new StatusWizard.Step(step, this::updateStatus));
            }
        }
        statusWizard.addStep(true, steps);

        // Taking the state from the running service keeps the button right when the activity is
        // recreated while tracking goes on.
        isTracking = isServiceRunning(TrackingLocalService.class);
        // Each tap asks for the opposite state; onTrackingChange ignores a request equal to the
        // current one.
        trackingButton.setOnClickListener(v -> onTrackingChange(!isTracking));

        events.add(EventManager.on("logout", v -> logout()));
        // The event's boolean is the wanted state, handled like a button tap.
        events.add(EventManager.<Boolean>on(WelvotorConstants.START_TRACKING, this::onTrackingChange));
        events.add(EventManager.<Boolean>on(WelvotorConstants.LOCK_TRACKING, locked -> {
            isTrackingLocked = locked;
            refreshTrackingButton();
        }));
        // Only mirrors a state reported elsewhere: the service is neither started nor stopped
        // here.
        events.add(EventManager.<Boolean>on(WelvotorConstants.TRACKING, tracking -> {
            isTracking = tracking;
            refreshTrackingButton();
        }));
        events.add(EventManager.on(WelvotorConstants.LOGOUT_STOP_TRACKING, v -> {
            // The flag is cleared before the server call, so a repeated event cannot log out
            // twice, and the event does nothing when no logout is waiting.
            if (logoutPending) {
                logoutPending = false;
                logoutFromServer();
            }
        }));

        // The map is read before the receiver is registered; later changes arrive through
        // notifyChangeServeiceStatus.
        servicesAvailability = ServiceUtil.getServicesAvailability(this);
        servicesMonitor = new EssentialServicesMonitor(this);
        // Location provider, Wi-Fi state and connectivity changes all reach the monitor.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(servicesMonitor, filter);

        // At start the grant only keeps the last location.
        checkLocationPermission(() -> {
        });

        // With REQUEST_LOGIN the home stays unloaded until login; otherwise the lists load and the
        // stored settings are read by onAfterLogin.
        if (getIntent().getBooleanExtra(REQUEST_LOGIN, false)) {
            openFragment(LoginFragment.newInstance());
        } else {
            initView();
            onAfterLogin();
        }
        // Runs in both branches, so a notification's detail opens even over the login screen.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Subscriptions and the receiver are released before super.onDestroy.
        for (UUID event : events) {
            EventManager.destroy(event);
        }
        unregisterReceiver(servicesMonitor);
        super.onDestroy();
    }

    /**
     * Opens the detail a notification names, and offers the user's statuses to answer unless
     * CHECK_STATUS is false.
     */
    private void handleIntent(Intent intent) {
        // Only the OPEN_FRAMENT action opens a screen. The name is matched against the simple
        // class names below, and any other name is ignored. A missing id reads as 0.
        if (NotificationKeys.OPEN_FRAMENT.equals(intent.getStringExtra(NotificationKeys.ACTION))) {
            String fragmentName = intent.getStringExtra(NotificationKeys.FRAMENT_NAME);
            long id = intent.getLongExtra(NotificationKeys.ID, 0);
            if (AlertDetailFragment.class.getSimpleName().equals(fragmentName)) {
                openFragment(AlertDetailFragment.newInstance(id));
            } else if (SupportFormDetailFragment.class.getSimpleName().equals(fragmentName)) {
                // The support form takes an int id, so the long is narrowed.
                openFragment(SupportFormDetailFragment.newInstance((int) id));
            }
        }
        // The status check needs a stored user; with none it is skipped.
        User user = db.userDao().getUser();
        // CHECK_STATUS defaults to true, so an intent without it, such as a plain launch, also
        // triggers the check.
        if (intent.getBooleanExtra(WelvotorConstants.CHECK_STATUS, true) && user != null) {
            UserRequest request = new UserRequest();
            request.userId = user.userName;
            request.deviceId = DeviceInfo.getCurrentInstance(this).getDeviceId();
            request.timeStamp = new Date();
            DeviceServiceImpl.getInstance(this).getUserStatus(request).enqueue(new Callback<List<UserStatusNotification>>() {
                @Override
                public void onResponse(Call<List<UserStatusNotification>> call, Response<List<UserStatusNotification>> response) {
                    // Retrofit gives a null body for a non-success reply, in which case nothing is
                    // shown.
                    if (response.body() != null) {
                        for (UserStatusNotification status : response.body()) {
                            // Each returned status is handed to LastStateTimer as STATUS
                            // information to notify the user.
                            LastStateTimer.notifyStatusCheck(MainActivity.this, status.id, InfoType.STATUS, status.title, status.desc, null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<UserStatusNotification>> call, Throwable t) {
                    // A failed check is only logged; the screen is not changed.
                    Log.e(TAG, "getUserStatus error", t);
                }
            });
        }
    }

    /**
     * Refreshes the home: lists, travel state, the menu entries' claims and the tracking button.
     */
    @Override
    public void initView() {
        // The two requests below run asynchronously, while the menu claims and the tracking button
        // are set at once, before either reply arrives.
        HomeListsRequest request = new HomeListsRequest();
        request.deviceId = DeviceInfo.getCurrentInstance(this).getDeviceId();
        request.timeStamp = new Date();
        ListServiceImpl.getInstance(this).homeList(request).enqueue(new WelvotorCallback<HomeLists>(this, db) {
            @Override
            protected void onResponse(HomeLists response) {
                // Tapping an alert tile opens its detail by the alert's id.
                alertsList.setAdapter(new AlertsAdapter(response.alerts,
                        (view, position, alert) -> openFragment(AlertDetailFragment.newInstance(alert.id))));
                newsList.setAdapter(new AbstractItemAdapter<News>(response.news) {
                    @Override
                    protected void onBindViewHolder(View view, int position, News item) {
                        ((TextView) view.findViewById(R.id.text)).setText(item.desc);
                        ((TextView) view.findViewById(R.id.date)).setText(WelvotorConstants.detailFragmentDateFormat.format(item.date));
                        ((TextView) view.findViewById(R.id.hours)).setText(WelvotorConstants.hoursFormat.format(item.date));
                        // Both the date and the hours come from item.date, formatted two ways.
                        view.setOnClickListener(v -> openFragment(NewsDetailFragment.newInstance(item.id)));
                    }
                });
            }
        });

        DeviceTravelState travelState = new DeviceTravelState();
        travelState.deviceId = request.deviceId;
        // The travel state request reuses the device id of the lists request.
        TravelStateServiceImpl.getInstance(this).getCurrent(travelState).enqueue(new WelvotorCallback<CurrentTravelState>(this, db) {
            @Override
            protected void onResponse(CurrentTravelState response) {
                showTravelState(response);
            }
        });

        // Entries without the matching claim become inactive.
        menuAlerts.setActive(hasPermission(Claim.VIEW_ALERTS));
        menuNews.setActive(hasPermission(Claim.VIEW_NEWS));
        menuDocs.setActive(hasPermission(Claim.VIEW_COUNTRY_REPORTS));
        menuSupport.setActive(hasPermission(Claim.VIEW_SUPPORT_REQUESTS));
        menuCourses.setActive(hasPermission(Claim.ATTEND_COURSES));
        menuChat.setActive(hasPermission(Claim.VIEW_CHAT));
        menuMyStatus.setActive(hasPermission(Claim.VIEW_TRIPS));
        // Also re-checks the EXECUTE_TRACKINGS claim, which may have changed since the last login.
        refreshTrackingButton();
    }

    /**
     * Sends the step for the current travel, with the coordinates when the travel state
     * localisation preference (SettingsFragment's) is on. The reply is passed on with
     * TRAVEL_STATE_UPDATED; a failure stops the loader.
     */
    @Override
    public void updateStatus(TravelStateStep travelStateStep) {
        DeviceTravelState travelState = new DeviceTravelState();
        travelState.deviceId = DeviceInfo.getCurrentInstance(this).getDeviceId();
        travelState.travelStep = travelStateStep;
        travelState.refId = currentTravelId;
        // The preference defaults to true, so coordinates go out unless the user turned it off,
        // and only once a location is known; otherwise latitude and longitude stay unset.
        if (getPreferences(MODE_PRIVATE).getBoolean(WelvotorConstants.TRAVEL_STATE_LOCALZIZZATION, true) && currentLocation != null) {
            travelState.latitude = currentLocation.getLatitude();
            travelState.longitude = currentLocation.getLongitude();
        }
        TravelStateServiceImpl.getInstance(this).update(travelState).enqueue(new WelvotorCallback<CurrentTravelState>(this, db) {
            @Override
            protected void onResponse(CurrentTravelState response) {
                // The reply redraws the wizard here first and is then broadcast to other
                // listeners.
                showTravelState(response);
                EventManager.trigger(WelvotorConstants.TRAVEL_STATE_UPDATED, response);
            }

            @Override
            protected void onFailure(ErrorResponse err) {
                // Only the loader is stopped; the wizard keeps its previous state.
                stopLoader();
            }
        });
    }

    /**
     * Keeps the travel and its last step, and lights the wizard up to the next step to take.
     */
    private void showTravelState(CurrentTravelState response) {
        List<DeviceTravelStateItem> items = response.deviceTravelStateList;
        // A null id becomes 0, the value updateStatus then sends as refId.
        currentTravelId = response.id != null ? response.id : 0;
        // For example, with two items currentStep is the second item's step and the wizard gets
        // enabled(2); with none, currentStep is null and enabled(0).
        currentStep = items.isEmpty() ? null : items.get(items.size() - 1).travelStep;
        statusWizard.enabled(items.size());
    }

    /**
     * Asks for the terms while they are not agreed, and schedules LastStateTimer.
     */
    @Override
    public void onAfterLogin() {
        Settings settings = db.configurationDao().get().settings;
        // A null policiesAgreed counts as not agreed.
        if (!Boolean.TRUE.equals(settings.policiesAgreed)) {
            openFragment(TermsAndConditionsFragment.newInstance());
        }
        Intent intent = new Intent(this, LastStateTimer.class).putExtra(WelvotorConstants.DEVICE_UPDATE, false);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Seconds to milliseconds in long arithmetic: 300 gives 300000 ms, the first alarm one
        // interval from now and then every interval.
        long interval = 1000L * settings.statusIntervalSec;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    /**
     * The home is refreshed once no fragment is left over it.
     */
    @Override
    public void onDetachFragment() {
        // Closing an inner fragment with others still stacked does not reload the home.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            initView();
        }
    }

    @Override
    public void hideInputMethod() {
        hideKeyboard();
    }

    @Override
    public void startLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopLoader() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onFilterChange(FilterRequest requestFilters) {
        // "Near my position" sends the last location; otherwise no position goes out.
        boolean near = Boolean.TRUE.equals(requestFilters.sendPosition) && currentLocation != null;
        // Coordinates go out as text; when not near, both are set to null, so values already on
        // the request are dropped.
        requestFilters.latitude = near ? String.valueOf(currentLocation.getLatitude()) : null;
        requestFilters.longitude = near ? String.valueOf(currentLocation.getLongitude()) : null;
        ListFragment.getInstance().updateFilters(requestFilters);
    }

    /**
     * Switching on asks for the location permission first; both ways TrackingTimer is told.
     */
    @Override
    public void onTrackingChange(boolean newStatus) {
        // A request for the current state is ignored, so repeated taps or events neither restart
        // nor stop tracking again.
        if (newStatus == isTracking) {
            return;
        }
        if (newStatus) {
            // The start runs only from onPermissionGranted; without the grant isTracking stays
            // false.
            checkLocationPermission(() -> {
                ContextCompat.startForegroundService(this, new Intent(this, TrackingLocalService.class));
                // The service is started before TrackingTimer is told, and the flag and button
                // change last.
                sendBroadcast(new Intent(this, TrackingTimer.class).putExtra(WelvotorConstants.TRACKING_TYPE, WelvotorConstants.TRACKING_START));
                isTracking = true;
                refreshTrackingButton();
            });
        } else {
            // On stop the order is reversed: TrackingTimer is told first, then the service is
            // stopped.
            sendBroadcast(new Intent(this, TrackingTimer.class).putExtra(WelvotorConstants.TRACKING_TYPE, WelvotorConstants.TRACKING_STOP));
            stopService(new Intent(this, TrackingLocalService.class));
            isTracking = false;
            refreshTrackingButton();
        }
    }

    /**
     * Green or red for tracking on or off; grey while it cannot be switched (no claim, or locked).
     */
    private void refreshTrackingButton() {
        // For example, with the claim but locked, the button is disabled and shown grey whatever
        // isTracking is.
        boolean canSwitch = hasPermission(Claim.EXECUTE_TRACKINGS) && !isTrackingLocked;
        trackingButton.setEnabled(canSwitch);
        trackingButton.setTrackingColor(isTracking, !canSwitch);
    }

    /**
     * With tracking on, its stop goes out first (it still needs the token); the logout follows on
     * LOGOUT_STOP_TRACKING.
     */
    private void logout() {
        if (isTracking) {
            logoutPending = true;
            // The stop goes out at once; the server logout waits for the LOGOUT_STOP_TRACKING
            // event.
            onTrackingChange(false);
        } else {
            logoutFromServer();
        }
    }

    private void logoutFromServer() {
        AuthenticationServiceImpl.getInstance(this);
        // Success and error both lead to showLogin, so the local session ends even when the server
        // logout fails.
        AuthenticationServiceImpl.logout(db, v -> showLogin(), e -> showLogin());
    }

    /**
     * Opens the login screen once, however many "logout" events led here, and stops the loader
     * that a call cut short by the logout may have left on.
     */
    private void showLogin() {
        stopLoader();
        // Removing the stored user also turns off handleIntent's status check until the next
        // login.
        db.userDao().delete();
        // Runs queued transactions first, so a LoginFragment that was just opened is found by its
        // tag and not opened twice.
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) == null) {
            openFragment(LoginFragment.newInstance());
        }
    }

    @Override
    public void notifyChangeServeiceStatus(ServiceUtil.AvailableService service, boolean isEnabled) {
        servicesAvailability.put(service, isEnabled);
        // For example, when Wi-Fi goes off the fragment opens and shows the whole map; when every
        // service is back it is closed and forgotten.
        if (!ServiceUtil.isAllServicesAvailable(servicesAvailability)) {
            if (servicesAvailabilityFragment == null) {
                servicesAvailabilityFragment = ServicesAvailabilityFragment.newInstance();
                openFragment(servicesAvailabilityFragment);
            }
            servicesAvailabilityFragment.initUI(servicesAvailability);
        } else if (servicesAvailabilityFragment != null) {
            servicesAvailabilityFragment.close();
            servicesAvailabilityFragment = null;
        }
    }

    /**
     * A top fragment that answers false keeps the back press.
     */
    @Override
    public void onBackPressed() {
        // Only the fragment now in the fragment container is asked.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
        if (top instanceof SelfCloseFragment && !((SelfCloseFragment) top).onBackPressed()) {
            return;
        }
        // Fragments that are not SelfCloseFragment, or that answer true, get the default back
        // handling.
        super.onBackPressed();
    }

    /**
     * Asks for the fine location permission; once granted, keeps the last location and runs
     * onGranted.
     */
    private void checkLocationPermission(Runnable onGranted) {
        // Dexter asks only when the permission is not yet granted; the listener's
        // onPermissionGranted does the work.
        Dexter.withContext(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new WelvotorPermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // The last location arrives asynchronously; onGranted runs without waiting
                        // for it, so it may still see the earlier or null currentLocation.
                        LocationServices.getFusedLocationProviderClient(MainActivity.this).getLastLocation()
                                .addOnSuccessListener(location -> {
                                    // A null location leaves the previous value in place.
                                    if (location != null) {
                                        currentLocation = location;
                                    }
                                });
                        onGranted.run();
                    }
                })
                .check();
    }
}
