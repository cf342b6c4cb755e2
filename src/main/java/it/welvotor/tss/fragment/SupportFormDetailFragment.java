/*
 * Shows one support request. newInstance stores the id in the arguments, and onCreateView sends it
 * with the device id and the current time to getDetail. The response fills sender, phone, company,
 * dates and text. The loader is started before the call and stopped in onResponse after the views
 * are filled.
 */
package it.welvotor.tss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.WelvotorConstants;
import it.welvotor.tss.rest.api.DetailsReq;
import it.welvotor.tss.rest.api.ReqDetails;
import it.welvotor.tss.rest.api.WelvotorCallback;
import it.welvotor.tss.rest.api.SupportServiceImpl;
import it.welvotor.tss.util.DeviceInfo;

import java.util.Date;

public class SupportFormDetailFragment extends BaseFragment {
	public static final String IDENTIFY ="SupportFormDetailFragment";
	
	private static final String SUPPORT_ID = "SUPPORT_ID";
	
	/**
	 * putInt unboxes supportId, so it must not be null.
	 */
	public static SupportFormDetailFragment newInstance(Integer supportId){
		Bundle arguments = new Bundle();
		arguments.putInt(SUPPORT_ID,supportId);
		SupportFormDetailFragment fragment = new SupportFormDetailFragment();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_detail_form_support, container,false);

		ImageView leftIcon = view.findViewById(R.id.left_icon);
		TextView date = view.findViewById(R.id.date);
		TextView resolutionDate = view.findViewById(R.id.resolution_date);
		TextView sender = view.findViewById(R.id.sender);
		TextView company = view.findViewById(R.id.company);
		TextView phones = view.findViewById(R.id.phone);
		TextView text = view.findViewById(R.id.text);
		
		leftIcon.setOnClickListener(v->{ 
			close();
		});
		
		DetailsReq idRequest = new DetailsReq();
		// A missing argument yields 0.
		idRequest.id = getArguments().getInt(SUPPORT_ID);
		idRequest.deviceId = DeviceInfo.getCurrentInstance(getContext()).getDeviceId();
		idRequest.timestamp = new Date();
		parent.startLoader();
		SupportServiceImpl.getInstance(getContext())
			.getDetail(idRequest)
			.enqueue(new WelvotorCallback<ReqDetails>(getContext(),db) {
				@Override
				protected void onResponse(ReqDetails response) {
					sender.setText(response.userfullname);
					phones.setText(response.phone);
					company.setText(response.company);
					date.setText(WelvotorConstants.detailSupportFragmentDateFormat.format(response.insertdate));
					// The resolution date is shown only when present. Otherwise the view keeps its
					// layout text.
					if(response.resolutiondate!=null)
						resolutionDate.setText(WelvotorConstants.detailSupportFragmentDateFormat.format(response.resolutiondate));
					text.setText(response.content);
					// Disabled after the text is set, so the content is shown read-only.
					text.setEnabled(false);
					parent.stopLoader();
				}
		});
		
		
		return view;
	}

}
