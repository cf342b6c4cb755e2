/*
 * Shows a paged, filterable list of alerts. The shared filters object carries the page, the device
 * id and a timestamp. onLoadMore and onRefreshRequest update these fields in place before each
 * list call, and updateFilters swaps in a new object. Results go into one adapter built in
 * onViewCreated: load-more appends a page and decides whether another page exists, while refresh
 * replaces the whole list.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import it.welvotor.tss.R;
import it.welvotor.tss.adapter.AbstractItemAdapter;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.rest.api.ListResponse;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.Alert;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.util.UIUtil;

import java.util.Collections;
import java.util.Date;

import java8.util.function.Consumer;

public class AlertListFragment extends ListFragment {

    private AbstractItemAdapter<Alert> adapter;

    /**
     * The arguments set the alerts title resource and turn ENABLE_FILTERS on.
     */
    public static AlertListFragment newInstance() {
        AlertListFragment fragment = new AlertListFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_RESOURCE_ID, R.string.alerts_label);
        args.putBoolean(ENABLE_FILTERS, true);

        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The filters start at INITIAL_PAGE with this device's id before the base view is built.
        filters.page = INITIAL_PAGE;
        filters.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The right toolbar icon opens the filters screen with the current filters object.
        toolBar.rightIconTapListener(v -> openFragment(FiltersFragment.newInstance(filters, true)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // super runs BaseFragment's state restore first, while adapter is still null, so a restore
        // hook must not touch it.
        super.onViewCreated(view, savedInstanceState);
        adapter = new AbstractItemAdapter<Alert>() {
            @Override
            public void onBindViewHolder(View v, int position, Alert alert) {
                TextView alertCountry = v.findViewById(R.id.country);
                TextView category = v.findViewById(R.id.category);
                TextView date = v.findViewById(R.id.date);
                TextView desc = v.findViewById(R.id.desc);
                View categoryColorStrip = v.findViewById(R.id.category_strip);

                String formattedDate = WelvotorConstants.alertsFragmentFormat.format(alert.date);

                alertCountry.setText(alert.country);
                // AlertCategory does not override toString, so this shows the constant name, such
                // as DISASTRO. The strip is tinted from the category's hex color.
                category.setText(alert.category.toString());
                ViewCompat.setBackgroundTintList(categoryColorStrip, UIUtil.getColorStateList(alert.category.getColor()));
                date.setText(formattedDate);
                desc.setText(alert.desc);

                // Unread rows overwrite the plain text just set with bold spans of the description
                // and the country.
                if (!alert.isReaded) {
                    desc.setText(SpannableUtil.style(alert.desc, SpannableUtil.TYPE.BOLD));
                    alertCountry.setText(SpannableUtil.style(alertCountry.getText().toString(), SpannableUtil.TYPE.BOLD));
                }

                v.setOnClickListener(click -> {
                    openFragment(AlertDetailFragment.newInstance(alert.id));
                });
            }

            @Override
            public int getItemLayoutId() {
                return R.layout.alert_list_item;
            }
        };

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onLoadMore(Consumer<Void> callback, int page, int itemsPerPage) {
        Log.i("onLoadMore", page + " " + itemsPerPage);
        // The page comes from the caller, and the timestamp is refreshed on every request.
        filters.page = page;
        filters.timeStamp = new Date();

        ListServiceImpl.getInstance(getContext()).alertList(filters).enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {
            @Override
            protected void onResponse(ListResponse response) {
                // A null or empty result ends paging. Otherwise the page is appended, and a short
                // page also ends paging: with size 20 and 12 alerts returned, hasNextPage turns
                // false, while 20 returned keeps it true.
                if (response.alerts != null && response.alerts.size() > 0) {
                    adapter.add(response.alerts);
                    if(filters.size > response.alerts.size()) {
                        hasNextPage = false;
                    }
                } else {
                    hasNextPage = false;
                }
                callback.accept(null);
            }

            @Override
            protected void onComplete() {
                super.onComplete();
                // The callback is accepted here as well as in onResponse, so it can be called more
                // than once per request and must tolerate repeats.
                callback.accept(null);
            }
        });
    }

    @Override
    public void updateFilters(FilterRequest newfilters) {
        super.updateFilters(newfilters);
        // After the base handling, the field points at the new object, so later loads and
        // refreshes change and send it.
        this.filters = newfilters;
    }

    @Override
    protected void onRefreshRequest(Consumer<Void> onRefreshComplete, int page, int itemsPerPage) {
        // A refresh always restarts from INITIAL_PAGE.
        filters.page = INITIAL_PAGE;
        filters.timeStamp = new Date();
        ListServiceImpl.getInstance(getContext()).alertList(filters).enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {
            @Override
            protected void onResponse(ListResponse response) {
                // The refresh is marked complete before the list is replaced; a null alerts list
                // clears the adapter through an empty list.
                onRefreshComplete.accept(null);
                adapter.setList(response.alerts != null ? response.alerts : Collections.emptyList());
            }

            @Override
            protected void onFailure(ErrorResponse err) {
                // On failure the refresh is only marked complete, and the current rows stay.
                onRefreshComplete.accept(null);
            }
        });
    }
}
