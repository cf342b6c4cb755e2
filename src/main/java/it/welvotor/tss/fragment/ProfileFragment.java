/*
 * Profile screen built from the locally stored configuration, with no network call. onCreate reads
 * the user info once, and onCreateView fills name, mail, role, company and traveler code from that
 * snapshot. updateCompanyLogo reads the configuration again and shows a logo decoded from Base64,
 * falling back to the bundled drawable. When the stored user info is null, only the back button is
 * wired and the rest of the layout, logo included, keeps its defaults.
 */
package it.welvotor.tss.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.welvotor.tss.R;
import it.welvotor.tss.constants.Role;
import it.welvotor.tss.rest.api.model.ConfigurationResponse;
import it.welvotor.tss.rest.api.model.UserInfo;
import it.welvotor.tss.util.SpannableUtil;
import it.welvotor.tss.widget.ProfileItem;

public class ProfileFragment extends BaseFragment{
	
	private UserInfo  userInfo;

	public static ProfileFragment newInstance() {
		 ProfileFragment fragment = new ProfileFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read in onCreate, before any view exists. onCreateView binds from this snapshot.
		userInfo = db.configurationDao().get().settings.userInfo;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        
        view.findViewById(R.id.back_button).setOnClickListener(v->close());
        
        // A null user info skips all field binding and the logo update.
        if(userInfo !=null) {
        TextView userName = view.findViewById(R.id.username);
        userName.setText(userInfo.getFullName());
        
        ProfileItem mail = view.findViewById(R.id.mail);
        ProfileItem role = view.findViewById(R.id.role);
        ProfileItem travelerCode = view.findViewById(R.id.traveler_code);
        ProfileItem company = view.findViewById(R.id.company);
        TextView termsOfServices = view.findViewById(R.id.terms_of_services);
        updateCompanyLogo(view.findViewById(R.id.bottom_logo));

        
        // Roles are joined one per line and null entries are skipped. Two roles give both names,
        // each followed by a newline, so the text ends in a newline.
        StringBuilder userRole = new StringBuilder();
        for (Role item : userInfo.roles) {
        	if(item!=null) {
        		userRole.append(item.getRoleName());
        		userRole.append("\n");
        	}
		}
        
        mail.setText(userInfo.email);
        role.setText(userRole);
        company.setText(userInfo.company);
        travelerCode.setText(userInfo.travelerCode);
        
  
        termsOfServices.setOnClickListener(v->{
        	openFragment(TermsAndConditionsFragment.newInstance());
        });
        
        // The label is shown underlined. Tapping it opens the terms screen.
        termsOfServices.setText(
        		SpannableUtil.style(getString(R.string.terms_of_services), SpannableUtil.TYPE.UNDERLINE)
        );
        
        }
        
        
        
        return view;
    }
    
    
    /**
     * The companyLogo string is decoded only when the configuration, its settings and the string
     * are all present. Every other case shows R.drawable.logo.
     */
    private void updateCompanyLogo(ImageView companyLogoImageView) {
    	
    	ConfigurationResponse response  = db.configurationDao().get();
    	
    	if(response!=null && response.settings != null){
    		String imageBase64 = response.settings.companyLogo;
    		
    		if(imageBase64 !=null) {
    			

    		// BitmapFactory returns null when the bytes are not an image. In that case
    		// setImageBitmap(null) leaves the view empty rather than showing the fallback.
    		byte[] decodedString = Base64.decode( imageBase64.getBytes(),Base64.DEFAULT);
    		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString,0,decodedString.length);
    		
        	companyLogoImageView.setImageBitmap(bitmap); 
    		}
    		else {
    			companyLogoImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo));
    		}
    	}
    	else {
    		companyLogoImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logo));
    	}
    	
    }
}
