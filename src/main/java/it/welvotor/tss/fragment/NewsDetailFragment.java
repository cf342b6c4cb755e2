/*
 * Shows one news item. newInstance stores the id in the fragment arguments, and onCreateView reads
 * it back, sends it as a detail request and fills the text views from the response. A loader is
 * started before the request and stopped when the response arrives or the call fails. On failure
 * this screen closes and an error screen opens in its place.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.InfoType;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.DetailRequest;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.model.ErrorResponse;
import it.welvotor.tss.rest.api.model.News;
import it.welvotor.tss.service.ListServiceImpl;
import it.welvotor.tss.util.DeviceInfo;
import it.welvotor.tss.util.SpannableUtil;

import java.util.Date;

public class NewsDetailFragment extends BaseFragment {
	public static final String IDENTIFY ="NewsDetailFragment";
	/**
	 * Bundle key that newInstance writes the id under and onCreateView reads it back from.
	 */
	private static final String NEWS_ID = "alert_id";
	
	private ImageView backButton;
	private TextView country;
	private TextView code;
	private TextView content;
	private TextView link;
	private TextView title;
	private TextView date;
	private TextView hours;
	
	
	
	/**
	 * newsId must not be null, because putLong takes a primitive long and unboxes it.
	 */
	public static NewsDetailFragment newInstance(Long newsId){
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle arguments = new Bundle();
		arguments.putLong(NEWS_ID, newsId);
	    fragment.setArguments(arguments);
		
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_detail, container,false);
		
		this.country = view.findViewById(R.id.country);
		this.content = view.findViewById(R.id.content);
		this.link = view.findViewById(R.id.link);
		this.title = view.findViewById(R.id.title);
		this.date = view.findViewById(R.id.date);
		this.hours = view.findViewById(R.id.hours);
		this.code = view.findViewById(R.id.code);
		
		this.backButton = view.findViewById(R.id.left_icon);
		// The back icon closes the fragment without waiting for the pending request.
		this.backButton.setOnClickListener(v->{
			close();
		});
		
		
		// getLong returns a primitive that is boxed here. A missing key yields 0.
		Long newsId = getArguments().getLong(NEWS_ID);
		DetailRequest detailRequest = new DetailRequest();
		// The request holds the id as an int, so intValue keeps it unchanged only within int
		// range. Larger ids wrap around.
		detailRequest.id = newsId.intValue();
		detailRequest.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
		detailRequest.timeStamp = new Date();
		detailRequest.infoType = InfoType.NEWS;
		parent.startLoader();
		ListServiceImpl.getInstance(getContext())
				.newsDetail(detailRequest)	
				.enqueue(new WelvotorCallback<News>(getContext(),db) {
					@Override
					protected void onResponse(News response) {
						country.setText(response.country);
						code.setText(response.code);
						content.setText(response.content);
						// The link is shown as underlined plain text. No click handler is attached
						// here.
						link.setText(SpannableUtil.style(response.link,SpannableUtil.TYPE.UNDERLINE));
						title.setText(response.title);
						// Date and hours both come from the same response.date, each shown with
						// its own format.
						date.setText(WelvotorConstants.detailFragmentDateFormat.format(response.date));
						hours.setText(WelvotorConstants.hoursFormat.format(response.date));
						parent.stopLoader();
					}
				
				@Override
				protected void onFailure(ErrorResponse errorResponse) {
					// The base callback's handling runs first. Then the loader is stopped, this
					// fragment is closed and an error screen is opened with the server's error
					// code and description.
					super.onFailure(errorResponse);
					parent.stopLoader();
					close();
					openFragment(DisplayErrorFragment.newInstance(errorResponse.error,errorResponse.errorDescription));
				}
			});
		
		return view;
	}

}
