/*
 * Paged news list built on ListFragment. newInstance sets the title and turns filters on,
 * onCreateView seeds the shared filters object with the first page and the device id, and
 * onViewCreated attaches an adapter that renders each News row. Paging and refresh send the same
 * filters to newsList. They differ only in the page number and in whether results are appended or
 * replace the list. hasNextPage is cleared when a page comes back short or empty, and every
 * callback path calls onEnd once.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.welvotor.tss.R;
import it.welvotor.tss.adapter.AbstractItemAdapter;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.FilterRequest;
import it.welvotor.tss.rest.api.ListResponse;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.News;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;

import java.util.Collections;
import java.util.Date;

import java8.util.function.Consumer;

public class NewsListFragment extends ListFragment {
	
	
	private AbstractItemAdapter<News> adapter;
	
	public static NewsListFragment newInstance() {
		NewsListFragment newsListFragment = new NewsListFragment();
		Bundle arguments = new Bundle();
		
		arguments.putInt(TITLE_RESOURCE_ID, R.string.label_news_home);
		arguments.putBoolean(ENABLE_FILTERS, true);
		newsListFragment.setArguments(arguments);
		return newsListFragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before super.onCreateView, so the filters already hold the page and device id when
		// the base class builds its view.
		filters.page = INITIAL_PAGE;
		filters.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
		return super.onCreateView(inflater,container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new AbstractItemAdapter<News>() {
			
			@Override
			public void onBindViewHolder(View view, int position, final News item) {
				TextView desc = view.findViewById(R.id.text);
				TextView date = view.findViewById(R.id.date);
				TextView hours = view.findViewById(R.id.hours);
				desc.setText(item.desc);
				date.setText(WelvotorConstants.detailFragmentDateFormat.format(item.date));
				hours.setText(WelvotorConstants.hoursFormat.format(item.date));
				// The description is first set as plain text. Unread items then overwrite it with
				// a bold version.
				if(!item.isReaded)
				desc.setText(SpannableUtil.style(item.desc ,SpannableUtil.TYPE.BOLD));
				// Tapping a row opens the detail screen for that item's id.
				view.setOnClickListener(v->openFragment(NewsDetailFragment.newInstance(item.id)));
				

			}

			@Override
			public int getItemLayoutId() {
				return R.layout.news_list_item;
			}
		};
		
		recyclerView.setAdapter(adapter);
	}

	@Override
	protected void onLoadMore(Consumer<Void> onEnd, int pageIndex, int itemCount) {
		Log.i("onLoadMore",pageIndex+" "+itemCount+" "+hasNextPage);
		// The page index comes from the base class's paging and is written into the shared filters
		// before each request.
		filters.page = pageIndex;
		filters.timeStamp = new Date(); 
		ListServiceImpl.getInstance(getContext())
		.newsList(filters)
				.enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {

					@Override
					protected void onResponse(ListResponse response) {
						// Example: with filters.size 20, a page of 12 rows is added and clears
						// hasNextPage. A full page of 20 leaves it set, so one more request
						// follows. A null or empty page then clears it.
						if(response.news!=null && response.news.size()>0) {
							adapter.add(response.news);
							if(filters.size>response.news.size())
								hasNextPage = false;
						}
						else
							hasNextPage = false;
						// onEnd is called only after the adapter has been updated.
						onEnd.accept(null);
					}

					@Override
					protected void onFailure(ErrorResponse err) {
						// A failure leaves the list and hasNextPage unchanged and only ends the
						// loading state.
						onEnd.accept(null);
					}
				});
	}
	
	
	@Override
	public void updateFilters(FilterRequest requestFilters) {
		super.updateFilters(requestFilters);
		// After super runs, the passed object replaces filters. Later page and timeStamp writes in
		// onLoadMore and onRefreshRequest therefore go to that object.
		filters = requestFilters;
	}

	@Override
	protected void onRefreshRequest(Consumer<Void> onEnd,  int pageIndex, int itemCount) {
		// Refresh always restarts at INITIAL_PAGE, whatever pageIndex is passed in.
		filters.page = INITIAL_PAGE;
		filters.timeStamp = new Date();
		ListServiceImpl.getInstance(getContext())
		.newsList(filters)

				.enqueue(new WelvotorCallback<ListResponse>(getContext(), db) {

					@Override
					protected void onResponse(ListResponse response) {
						// Here onEnd runs before the list is replaced. A null news list becomes an
						// empty list, which clears every row. hasNextPage is not touched.
						onEnd.accept(null);
						adapter.setList(response.news!=null ? response.news : Collections.emptyList());
					}

					@Override
					protected void onFailure(ErrorResponse err) {
						onEnd.accept(null);
					}
				});
	}
	

	
	

}
