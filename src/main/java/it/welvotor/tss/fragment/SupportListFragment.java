/*
 * Shows a paged list of this device's support requests. A single `SupportReqFilter` carries the
 * page, device id and timestamp. `onLoadMore` moves its page to the index given by the base list
 * and appends results, while `onRefreshRequest` resets it to `INITIAL_PAGE` and replaces the whole
 * list. A footer button opens the new-request form, and the toolbar's right icon opens the filters
 * screen. That screen hands a new filter object back through `onActivityResult`.
 */
package it.welvotor.tss.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import it.welvotor.tss.R;
import it.welvotor.tss.adapter.AbstractItemAdapter;
import it.welvotor.tss.constants.Claim;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.rest.api.ListResponse;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.SupportReqFilter;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.SupportReq;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.widget.WelvotorButton;

import java.util.Collections;
import java.util.Date;

import java8.util.function.Consumer;

public class SupportListFragment extends ListFragment {
    private AbstractItemAdapter adapter;
    /**
     * Reused for every request and changed in place by both load paths. A result from the filters
     * screen replaces it as a whole.
     */
    private SupportReqFilter supportReqFilters = new SupportReqFilter();
    private TabLayout tabs;

    public static SupportListFragment newInstance() {
        final SupportListFragment fragment = new SupportListFragment();
        final Bundle args = new Bundle();
        args.putInt(TITLE_RESOURCE_ID, R.string.label_support_home);
        args.putBoolean(ENABLE_FILTERS, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both values are reset each time the view is created, so a recreated view starts again
        // from the first page.
        supportReqFilters.page = INITIAL_PAGE;
        supportReqFilters.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
        View view = super.onCreateView(inflater, container, savedInstanceState);

        WelvotorButton button = new WelvotorButton(getContext());
        // `setTextAppearance(int)` exists only from API 23. Older devices need the variant that
        // takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextAppearance(R.style.welvotor_button);
        } else {
            button.setTextAppearance(getContext(), R.style.welvotor_button);
        }

        button.setText(getString(R.string.label_support_new));
        // Enabled only when the user holds `CREATE_SUPPORT_REQUESTS`. This is checked once, when
        // the view is built.
        button.setEnabled(hasPermission(Claim.CREATE_SUPPORT_REQUESTS));

        button.setOnClickListener(v -> openFragment(SupportFormRequestFragment.newInstance()));

        toolBar.rightIconTapListener(v -> {
            openFragment(FiltersSupportFragment.newInstance(supportReqFilters, this));
        });

        LinearLayout footer = view.findViewById(R.id.footer);
        // Index 0 puts the button before any other footer children.
        footer.addView(button, 0);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WelvotorConstants.FRAGMENT_FILTER_REQUEST) {
            // Only the filter request code is handled. The returned object replaces
            // `supportReqFilters` entirely, including its page and device id.
            supportReqFilters = (SupportReqFilter) data.getSerializableExtra(FiltersSupportFragment.FILTERS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created anew with each view, so items from an earlier view are not kept.
        adapter = new AbstractItemAdapter<SupportReq>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.request_support_list_item;
            }

            @Override
            public void onBindViewHolder(View itemView, int position, SupportReq data) {
                final TextView text = itemView.findViewById(R.id.text);
                final TextView date = itemView.findViewById(R.id.date);
                final TextView hours = itemView.findViewById(R.id.hours);
                final ImageView iconView = itemView.findViewById(R.id.icon);
                // Plain text is set on every bind before the unread check, so bold styling from a
                // recycled row does not carry over.
                text.setText(data.desc);
                date.setText(WelvotorConstants.detailFragmentDateFormat.format(data.date));
                hours.setText(WelvotorConstants.hoursFormat.format(data.date));
                // The icon is the user icon for the current user's own requests and the company
                // icon for all others.
                int drawableId = data.isCurrentUser ? R.drawable.ic_user : R.drawable.ic_company;
                iconView.setImageDrawable(SupportListFragment.this.getResources().getDrawable(drawableId, SupportListFragment.this.getContext().getTheme()));
                // Unread requests have their description replaced by a bold version of the same
                // text.
                if (!data.isReaded) {
                    text.setText(SpannableUtil.style(data.desc, SpannableUtil.TYPE.BOLD));
                }
                itemView.setOnClickListener(v -> openFragment(SupportFormDetailFragment.newInstance(data.id)));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onLoadMore(Consumer<Void> onEnd, int lastIndex, int numberOfItems) {
        Log.i("onLoadMore", lastIndex + " " + numberOfItems);
        // The page takes `lastIndex` exactly as the base list passes it. For example, `lastIndex`
        // 20 sends page 20.
        supportReqFilters.page = lastIndex;
        // Each request gets a fresh timestamp.
        supportReqFilters.timeStamp = new Date();
        ListServiceImpl.getInstance(getContext()).supportList(supportReqFilters)
                .enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {

                    @Override
                    protected void onResponse(ListResponse response) {
                        // A null or empty page stops further loading.
                        if (response.requests == null || response.requests.size() <= 0) {
                            hasNextPage = false;
                        } else {
                            adapter.add(response.requests);
                            // a page shorter than the requested size is the last one
                            if (filters.size > response.requests.size()) {
                                hasNextPage = false;
                            }
                        }
                        // `onEnd` runs after `hasNextPage` is updated, so the base list sees the
                        // new value.
                        onEnd.accept(null);
                    }

                    @Override
                    protected void onComplete() {
                        super.onComplete();
                        onEnd.accept(null);
                    }
                });
    }

    /**
     * The `FilterRequest` is kept in `filters`, whose `size` `onLoadMore` compares against the
     * page it gets back.
     */
    @Override
    public void updateFilters(FilterRequest filters) {
        super.updateFilters(filters);
        this.filters = filters;
    }

    @Override
    protected void onRefreshRequest(Consumer<Void> onEnd, int lastIndex, int numberOfItems) {
        // A refresh always restarts from `INITIAL_PAGE`, whatever was loaded before.
        supportReqFilters.page = INITIAL_PAGE;
        supportReqFilters.timeStamp = new Date();
        ListServiceImpl.getInstance(getContext()).supportList(supportReqFilters)
                .enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {
                    @Override
                    protected void onResponse(ListResponse response) {
                        onEnd.accept(null);
                        // A null list becomes an empty list, which clears the adapter instead of
                        // keeping old items.
                        adapter.setList(response.requests != null ? response.requests : Collections.emptyList());
                    }

                    @Override
                    protected void onFailure(ErrorResponse err) {
                        // On failure the current list is left as it is, and only the refresh
                        // indicator is ended.
                        onEnd.accept(null);
                    }
                });
    }
}
