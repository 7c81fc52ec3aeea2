/*
 * Shows the mission list dialog from the dlg_work_list_area layout and refreshes its contents each
 * time it starts. onStart calls setWorkListArea, which wires the close button to dismiss and sets
 * the title from a string resource with colored markup. It then gives each of the three mission
 * buttons a completed or pending top icon, based on the PuddingUtil mission checks.
 */
package com.eltarix.pudding.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltarix.pudding.R;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

public class MissionDialog  extends TransparentDialog {
    private final static PLog Log = new PLog("MissionDialog");
	private final static int missionLayout = R.layout.dlg_work_list_area;
	private Activity mParent = null;
	
	public MissionDialog(Activity parent) {
        // This constructor records the parent and sets it as owner activity; the LayoutParams
        // constructor sets neither.
        super(parent, missionLayout);
        mParent = parent;
        this.setOwnerActivity(parent);
    }


	public MissionDialog(Context context, ViewGroup.LayoutParams param) {
	    super(context, missionLayout, param);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        
        // The area is rebuilt on every start, so the icons reflect the mission state each time the
        // dialog is shown again.
        setWorkListArea();
    }
    
    
    @Override
    public void dismiss() {
    	super.dismiss();
    }
    
	public void setWorkListArea() {
       
    	// Without a content view nothing is wired or filled in.
    	if(getContentView() != null) {
    	     
    		getContentView().findViewById(R.id.btn_workClose).setOnClickListener(
            		new View.OnClickListener() {
                		@Override
	                    public void onClick(View v) {
    	                	dismiss();
        	            }
             });
    		
    		View mWorkArea = getContentView().findViewById(R.id.ll_workArea);
    		
    		TextView tv_missionText = (TextView)mWorkArea.findViewById(R.id.tv_missionText2_filter);
    		// The resource string holds {0} and {1} markers; replacing them with an opening and
    		// closing font tag lets Html.fromHtml color the text between them.
    		Spanned htmltext = Html.fromHtml(getContext().getResources().getString(R.string.work_title2)
    				.replace("{0}", "<font color='#f92362'>")
    				.replace("{1}", "</font>"));
    		
    		Log.d("htmltext:" + htmltext);
    		
    		tv_missionText.setText(htmltext);
    		
    		Button photoLike = (Button)mWorkArea.findViewById(R.id.btn_photoLike_filter);
    		Button photoUpload = (Button)mWorkArea.findViewById(R.id.btn_photoUpload_filter);
    		Button friendFollowing = (Button)mWorkArea.findViewById(R.id.btn_friendFollowing_filter);
    		
    		if(PuddingUtil.isMissionCompletedOfPhotoLike()) {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_success01);
    			// setCompoundDrawables draws with the drawable's own bounds, so they are set to
    			// its intrinsic size first.
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			// Only the second argument is set, which places the icon above the button text.
    			photoLike.setCompoundDrawables(null, image, null, null);
    		} else {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_touch01);
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			photoLike.setCompoundDrawables(null, image, null, null);
    		}
    			
    		// The upload and following buttons use the same rule: the success image when complete,
    		// otherwise the touch image.
    		if(PuddingUtil.isMissionCompletedOfPhotoUpload()) {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_success02);
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			photoUpload.setCompoundDrawables(null, image, null, null);
    		} else {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_touch02);
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			photoUpload.setCompoundDrawables(null, image, null, null);
    		}
    		
    		if(PuddingUtil.isMissionCompletedOfFriendFollowing()) {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_success03);
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			friendFollowing.setCompoundDrawables(null, image, null, null);
    		} else {
    			Drawable image = getContext().getResources().getDrawable(R.drawable.mission_touch03);
    			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
    			friendFollowing.setCompoundDrawables(null, image, null, null);
    		}
    	}
    }
    

}
