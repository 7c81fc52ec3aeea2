/*
 * Runs profile-related server calls on fresh background threads and reports each outcome to the
 * one Handler given to the constructor, as a Message whose what code comes from PuddingSettings.
 * Each public request method wraps its arguments in one of the inner Runnables and starts a new
 * Thread, so calls may overlap and finish in any order. The validity check writes
 * PuddingSettings.validState instead of posting a message. Worker threads also assign the outer
 * fields imageLoader and mTimelineList, which this class reads later.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.ProfileApi;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.data.Timeline;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;

import java.util.List;

public class ProfileController {

	private static final PLog Log = new PLog("ProfileController");
	public static final int TIME_LINE_DEFAULT_TYPE = 1; //최초
	public static final int TIME_LINE_MORE_TYPE = 2; //더보기
	/**
	 * Page size passed to the timeline API on every request, for both first and follow-up pages.
	 */
	public static final int LIST_COUNT_PER_PAGE = 25;
	
	Handler mCommonHandler = null;

	ImageLoader imageLoader = null;
	boolean mIsImageLoadingComplete = false;
	
	List<Timeline> mTimelineList = null;
	
	public ProfileController(Handler handler){		
		this.mCommonHandler = handler;		
	}
		
	/**
	 * imageLoader is assigned only inside ProfileThread.run when a profile is available, so this
	 * depends on a profile request having reached its image step.
	 */
	public boolean isImageLoadingComplete(){	
		return imageLoader.isLoaderComplete();
	}
	
	public void getValid() {
		ValidThread thread = new ValidThread();
		new Thread(thread).start();
	}

	public void getProfile() {
		getProfile(PuddingPreference.getUserId());
	}

	public void getProfile(String userid) {		
		ProfileThread thread = new ProfileThread(userid,"");
		new Thread(thread).start();
	}
	
	public void getProfile(String userid, String searchfrom) {		
		ProfileThread thread = new ProfileThread(userid,searchfrom);
		new Thread(thread).start();
	}
	
	public void updateCacheProfile(Profile cacheProfile) {		
		ProfileThread thread = new ProfileThread(cacheProfile);
		new Thread(thread).start();
	}
	
	public void updateTimeLine(String userid) {		
		TimeLineThread thread = new TimeLineThread(userid);
		new Thread(thread).start();
	}
	
	public void updateTimeLine(String userid, long lastphotoid) {		
		TimeLineThread thread = new TimeLineThread(userid, lastphotoid);
		new Thread(thread).start();
	}
	
	public void setFollow(String userid, int followAction) {		
		FollowThread thread = new FollowThread(userid, followAction);
		new Thread(thread).start();
	}
	
	public void setKpnsToken() {		
		KpnsThread thread = new KpnsThread();
		new Thread(thread).start();
	}
	
	/* ========================== Thread Class ======================== */	
	public class ValidThread implements Runnable{		
		public void run(){			
			try{				
				ProfileApi.isValid();		
				// Reached only when isValid returns without throwing, so 200 marks a passing
				// check.
				PuddingSettings.validState = 200;
			}catch(PuddingNetException pne){
				Log.d("ValidThread-puddingNetException:" +pne);
				String metaCode;
				if( pne!= null && pne.getMetaCode() != null){
					metaCode = pne.getMetaCode();
					Log.d("VALID-DATA_metaCode:" +metaCode);
					if(metaCode.equals(444)){
						PuddingSettings.validState = 444;
					}else if(metaCode.equals(403)){
						PuddingSettings.validState = 403;
					}else{
						// Any other non-empty meta code is parsed as a number and stored directly,
						// so a code of "401" leaves validState at 401.
						if(metaCode != null && !"".equals(metaCode)){
							PuddingSettings.validState = Integer.parseInt(metaCode);
						}else{
							PuddingSettings.validState = -1;		
						}					
					}
				}else{
					// With no exception object or no meta code, validState falls back to -1.
					PuddingSettings.validState = -1;
				};
			}
		}
	}
	
	public class ProfileThread implements Runnable{	
		String uId = "";
		String sFrom = "";
		Profile mProfile =null;
		/**
		 * Cache constructor: keeps sFrom as "", so run posts the supplied profile without a
		 * network call.
		 */
		ProfileThread(Profile updatedProfile){
			this.mProfile = updatedProfile;
		}		
		ProfileThread(String uid, String searchfrom){
			this.uId = uid;
			this.sFrom = searchfrom;
		}
		
		public void run(){	
			try{
				Log.d("mProfile:" +mProfile);
				
				Message m ;				
				
				// 전체 새로고침 시에는 API 유저 정보를 가지고 온다.
				if(mProfile != null && !sFrom.equals("REFRESH")){
					m = mCommonHandler.obtainMessage();		
					m.what = PuddingSettings.DATA_CACHE_SUCCESS;
					m.obj = mProfile;					
				} else {
					mProfile = ProfileApi.getProfile(uId, sFrom);
					m = mCommonHandler.obtainMessage();		
					m.what = PuddingSettings.DATA_UPDATE_SUCCESS;
					m.obj = mProfile;
				}
				
				mCommonHandler.sendMessage(m);
				
			}catch(PuddingNetException pe){	
				Message m = mCommonHandler.obtainMessage();
				m.what = PuddingSettings.DATA_UPDATE_FAIL;
				m.obj = pe;
				mCommonHandler.sendMessage(m);
			}
			// Runs after both success and failure; if the API call threw, mProfile is still null
			// and image decoding is skipped, while a cached profile always gets its picture
			// decoded through a loader that posts to the same handler.
			if(mProfile !=null){
				String[] fileNames = new String[] { mProfile.getProfile_picture() };
				imageLoader = new ImageLoader(mCommonHandler, fileNames);				
				try{
					imageLoader.processImageDecode(1);
				} catch (Exception e) {
					// Decode errors are only logged, so the handler receives no failure message
					// for the picture.
					Log.e(e.getMessage(), e);
				}
			}				
		}
	}
	
	public class TimeLineThread implements Runnable{	
		String mUserId = "";
		int mListType = TIME_LINE_DEFAULT_TYPE;
		long mLastphotoId = 0;
		
		TimeLineThread (String userid){
			this.mUserId =  userid; 
		}
		TimeLineThread (String userid, long lastphotoid){
			this.mUserId =  userid;
			this.mLastphotoId = lastphotoid;
		}
		public void run(){	
			try{				
				
				// A positive last photo id means a follow-up page; for example lastphotoid 0 gives
				// type 1 and requests the first 25 items, while 9876 gives type 2 and requests the
				// 25 items that follow it.
				if(mLastphotoId > 0) {
					mListType = TIME_LINE_MORE_TYPE;
				}else{
					mListType = TIME_LINE_DEFAULT_TYPE;
				}
				
				// Stored in the shared outer field, so the newest finished request wins if two
				// timeline threads overlap.
				mTimelineList = ProfileApi.getProfileTimeLineList(LIST_COUNT_PER_PAGE, mUserId, mLastphotoId);			

				Message m = mCommonHandler.obtainMessage();
				m.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				m.obj = mTimelineList;
				// arg1 carries the list type so the handler can tell a first page from a follow-up
				// page.
				m.arg1 = mListType;					
				mCommonHandler.sendMessage(m);
				
			}catch(PuddingNetException pe){	
				Message m = mCommonHandler.obtainMessage();
				m.what = PuddingSettings.DATA_UPDATE_FAIL;
				m.obj = pe;		
				mCommonHandler.sendMessage(m);
			}
			if(mTimelineList ==null){
			}					
		}		
	}
	
	public class FollowThread implements Runnable{			
		String uid = "";
		int followAction = 1;
		
		FollowThread(String userid, int followAction){
			this.uid = userid; 
			this.followAction= followAction;
		}
		public void run(){
			try{
				Profile profile = ProfileApi.setFollow(uid, followAction);
				Message m = mCommonHandler.obtainMessage();
				// A returned profile allows distinguishing a pending follow request: block and
				// unblock actions take priority, then status "followRequested" gives
				// PROFILE_FOLLOW_REQUESTED, anything else PROFILE_FOLLOW_SUCCESS.
				if(profile!=null){
					if(followAction ==PuddingSettings.PROFILE_BLOCK){
						m.what = PuddingSettings.PROFILE_BLOCK_SUCCESS; 
					}else if(followAction ==PuddingSettings.PROFILE_BLOCK_CANCEL){						
						m.what = PuddingSettings.PROFILE_BLOCK_CANCEL_SUCCESS;
					}else if(profile.getFollow().getStatus().equals("followRequested")){
						m.what = PuddingSettings.PROFILE_FOLLOW_REQUESTED;
					}else{
						 m.what = PuddingSettings.PROFILE_FOLLOW_SUCCESS;
					}
				}else {
					if(followAction ==PuddingSettings.PROFILE_BLOCK){
						m.what = PuddingSettings.PROFILE_BLOCK_SUCCESS;
					}else if(followAction ==PuddingSettings.PROFILE_BLOCK_CANCEL){						
						m.what = PuddingSettings.PROFILE_BLOCK_CANCEL_SUCCESS;
					}else{
						 m.what = PuddingSettings.PROFILE_FOLLOW_SUCCESS;
					}					
				}
				mCommonHandler.sendMessage(m);
			}catch(PuddingNetException pe){
				Message m = mCommonHandler.obtainMessage(); 
				// Failure codes mirror the success mapping by action, and the exception travels in
				// obj for the handler to inspect.
				if(followAction ==PuddingSettings.PROFILE_BLOCK){
					m.what = PuddingSettings.PROFILE_BLOCK_FAIL;
				}else if(followAction ==PuddingSettings.PROFILE_BLOCK_CANCEL){						
					m.what = PuddingSettings.PROFILE_BLOCK_CANCEL_FAIL;
				}else{
					 m.what = PuddingSettings.PROFILE_FOLLOW_FAIL;
				}
				m.obj = pe;
				mCommonHandler.sendMessage(m);
			}
		}
		
	}
	public class KpnsThread implements Runnable{			
		
		public void run(){
			try{
				boolean isSuccess = ProfileApi.setKpnsToken();
				Message m = mCommonHandler.obtainMessage();	
				// A false result and a thrown exception both yield DATA_UPDATE_FAIL; only the
				// exception path sets obj, so the handler sees a null obj for the false case.
				if(isSuccess){
					m.what = PuddingSettings.DATA_UPDATE_SUCCESS;				
				}else{
					m.what = PuddingSettings.DATA_UPDATE_FAIL;
				}
				mCommonHandler.sendMessage(m);				
			}catch(PuddingNetException pe){
				Message m = mCommonHandler.obtainMessage();
				m.what = PuddingSettings.DATA_UPDATE_FAIL;
				m.obj = pe;
				mCommonHandler.sendMessage(m);
			}
		}
		
	}
	
	
}
