/*
 * Shows one page of a four-page intro guide, with the page chosen by the "indexPage" argument. The
 * page is read in onAttach, before the view is built, and initViews uses it to pick the image.
 * Only the last page (index 3) shows the finish button and responds to taps on the image or the
 * button. Those taps send the user to login when no current user id is stored, or to the main
 * screen otherwise, and then close the hosting activity.
 */
package com.norronor.freebuy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.ShopApplication;
import com.norronor.freebuy.activity.LoginActivity;
import com.norronor.freebuy.activity.MainActivity;
import com.norronor.freebuy.base.BaseFragment;

public class GuideFragment extends BaseFragment {

	/**
	 * Stays 0, the first image, when the fragment has no arguments.
	 */
	private int pageIndex=0;//第几页
	
	private ImageView guideImage=null;
	private TextView finishButton=null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v=inflater.inflate(R.layout.item_guide, null);
        initViews(v);
    	return v;
    }
    
    
    
    @Override
	public void onAttach(Activity activity) { 
		super.onAttach(activity);
		// onAttach runs before onCreateView, so pageIndex is set before initViews chooses the
		// image.
		if	(getArguments() != null) { 
			pageIndex = getArguments().getInt("indexPage"); 
		}
	}



	 
	public void initViews(View v) {
    	guideImage=(ImageView) v.findViewById(R.id.guide_imageview);
    	guideImage.setOnClickListener(this);
    	
    	finishButton=(TextView) v.findViewById(R.id.guide_finish);
    	finishButton.setOnClickListener(this);
    	finishButton.setVisibility(View.GONE);
    	
    	// An index outside 0 to 3 sets no image here and leaves the finish button hidden.
    	if(pageIndex==0){
    		guideImage.setImageResource(R.drawable.p1);
    	}else if(pageIndex==1){
    		guideImage.setImageResource(R.drawable.p2);
    	}else if(pageIndex==2){
    		guideImage.setImageResource(R.drawable.p3);
    	}else if(pageIndex==3){
    		guideImage.setImageResource(R.drawable.p4);
    		finishButton.setVisibility(View.VISIBLE);
    		
    	}
    	
    	
    	 
    } 
    

    
	@Override
    public void onClick(View v) {
		super.onClick(v);
       
        switch(v.getId()){
        case R.id.guide_imageview:
        case R.id.guide_finish:
        	// On pages 0 to 2 these taps do nothing.
        	if(pageIndex==3){
    			navigateAfterGuide();
            }
        	break;
        }
    }
	private void navigateAfterGuide() {
		// A null or empty user id counts as not signed in.
		if (TextUtils.isEmpty(ShopApplication.getInstance().getCurrentUserId())) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			startActivity(new Intent(getActivity(), MainActivity.class));
		}
		// Finishing the host activity removes the guide from the back stack, so Back cannot return
		// to it.
		getActivity().finish();
	}
	  
	
}
