/*
 * Shows pending follow requests as list rows, each with the requester's photo, user name, optional
 * real name and accept and reject controls, and sends accept or reject calls through
 * PrivacyController. Each row's look comes from its Privacy entry's accept flag: onClick sets it
 * to progress before a call, the reply handlers set it to success or back to normal, and getView
 * turns it into visibility through ViewHolder.setCurrentStatus. The list given to the constructor
 * is held by reference, entries leave it on success, and once it is empty the hosting context is
 * finished as an Activity. Clicks find their list entry through the row position stored in each
 * view's tag.
 */
package com.eltarix.pudding.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.controller.PrivacyController;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageDownloader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.util.ArrayList;
import java.util.List;

public class FollowRequestListAdapter extends BaseAdapter implements View.OnClickListener
{
	// logger
	private static final PLog Log					= new PLog("FollowRequestListAdapter");

	private Context mContext    					= null;
	private LayoutInflater layoutInflater 			= null;
	private List<Privacy> mPrivacyArr          = new ArrayList<Privacy>();
	/**
	 * Replaced on every accept or reject, so it refers only to the controller of the most recent
	 * call.
	 */
	PrivacyController mPrivacyController		= null;
	private ImageDownloader mImageDownloader;

	public FollowRequestListAdapter(Context aContext)
	{
		mContext = aContext;
	}

	/**
	 * Only this constructor creates the inflater and image downloader that getView relies on.
	 */
	public FollowRequestListAdapter(Context context, List<Privacy> data)
	{
		mContext = context;
		this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPrivacyArr = data;

		// The default profile bitmap is decoded once here and handed to the downloader for all
		// rows.
		mImageDownloader = new ImageDownloader(
				context, 
				4, 
				BitmapFactory.decodeResource(mContext.getResources(), 
				R.drawable.profile_default_img));
	}

	@Override
	public int getCount() 
	{
		// A null list counts as zero rows.
		return (mPrivacyArr != null) ? mPrivacyArr.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		Object aPrivacy = null;
		// Returns null for a null or empty list, otherwise the entry at that position.
		if (mPrivacyArr != null && mPrivacyArr.size() > 0) 
		{
			Log.d("mPrivacySize", "mPrivacySize=" + mPrivacyArr.size() + " position=" + position);
			aPrivacy = mPrivacyArr.get(position);
		} 
		return aPrivacy;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public boolean isEmpty()
	{
		return super.isEmpty();
	}

	public List<Privacy> getPrivacyList()
	{
		return mPrivacyArr;
	}

	/**
	 * When the list view passes back a recycled row, its ViewHolder is reused, so every field
	 * below is set on every call; a value left unset would keep the previous request's text or
	 * visibility.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Privacy privacies = mPrivacyArr.get(position);
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new FollowRequestListAdapter.ViewHolder();
			convertView = layoutInflater.inflate(R.layout.follow_request_row, null);

			viewHolder.mImageFollwerPhoto	= (ImageView)convertView.findViewById(R.id.imageViewFollowProfileThumbnail);
			viewHolder.mTextViewFollowerId	= (TextView)convertView.findViewById(R.id.textViewFollowNickName);
			viewHolder.mTextViewFollwerRealName= (TextView)convertView.findViewById(R.id.textViewFollowRealName);

			viewHolder.mButtonAceept = (Button) convertView.findViewById(R.id.buttonAccept);
			viewHolder.mButtonReject = (Button) convertView.findViewById(R.id.buttonReject);

			viewHolder.mAcceptLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutAcceptLayout);
			viewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewHolder.mAcceptTextView = (TextView) convertView.findViewById(R.id.textViewAcceptCompleted);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 프로파일 설정
		mImageDownloader.download(privacies.getProfile_picture(), viewHolder.mImageFollwerPhoto);

		viewHolder.mImageFollwerPhoto.setVisibility(View.VISIBLE);

		viewHolder.mTextViewFollowerId.setText(privacies.getUsername());

		// A null or empty real name hides the view, so a recycled row does not show the previous
		// request's real name.
		if(privacies.getRealname() != null && !privacies.getRealname().equals(""))
		{
			viewHolder.mTextViewFollwerRealName.setText(privacies.getRealname());
			viewHolder.mTextViewFollwerRealName.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mTextViewFollwerRealName.setVisibility(View.GONE);
		}

		// stateFlag
		// 1 : 요청 승인 버튼 숨김, 요청 승인 + 프로그레스 바 보임
		// 2 : 요청 승인 버튼 숨김, 요청 완료 데이터만 보임
		viewHolder.setCurrentStatus(privacies.getAcceptFlag());

		// 클릭 이벤트 처리
		viewHolder.mImageFollwerPhoto.setOnClickListener(this);
		viewHolder.mTextViewFollowerId.setOnClickListener(this);
		viewHolder.mButtonAceept.setOnClickListener(this);
		viewHolder.mButtonReject.setOnClickListener(this);

		// 태그 설정
		viewHolder.mImageFollwerPhoto.setTag(position);
		// Positions are tagged again on every bind, so a recycled row's views point at the entry
		// they now show; onClick reads them back as Integer.
		viewHolder.mTextViewFollowerId.setTag(position);
		viewHolder.mButtonAceept.setTag(position);
		viewHolder.mButtonReject.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) 
	{
		// The profile image and the user name both open ProfileMainActivity with the requester's
		// id, converted to a string, as the USER_ID extra; the two buttons act on the request at
		// the tagged position.
		switch(v.getId())
		{
		case R.id.imageViewFollowProfileThumbnail:
			int intentPosition = (Integer)v.getTag();
			Privacy privacy = mPrivacyArr.get(intentPosition);

			Intent profileIntent = new Intent(mContext, ProfileMainActivity.class);
			profileIntent.putExtra("USER_ID", String.valueOf(privacy.getId()));

			mContext.startActivity(profileIntent);
			break;
		case R.id.textViewFollowNickName:
		{
			int position = (Integer)v.getTag();
			Privacy privacy2 = mPrivacyArr.get(position);

			Intent profileIntent2 = new Intent(mContext, ProfileMainActivity.class);
			profileIntent2.putExtra("USER_ID", String.valueOf(privacy2.getId()));

			mContext.startActivity(profileIntent2);
			break;
		}

		case R.id.buttonAccept:
		{
			// The flag is set to PRIVACY_CURRENT_PROGRESS and the list refreshed before the call, so
			// the row shows the progress bar while the request runs. The reply handler holds the
			// entry itself.
			int selectedPosition = (Integer)v.getTag();
			Privacy followRequest = mPrivacyArr.get(selectedPosition);
			mPrivacyController = new PrivacyController(new AgreePrivacyFollowHandler(followRequest));
			followRequest.setAcceptFlag(Privacy.PRIVACY_CURRENT_PROGRESS);

			notifyDataSetChanged();

			mPrivacyController.agreePrivacyFollow(followRequest.getId(), selectedPosition);
			break;
		}

		case R.id.buttonReject:
		{						
			final Privacy followRequest = mPrivacyArr.get((Integer)v.getTag());
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

			alertDialog.setMessage(mContext.getString(R.string.profile_refuse_follow));
			alertDialog.setPositiveButton(
					mContext.getString(R.string.common_yes),
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							// The entry is taken when the button is tapped and handed to the reply
							// handler, so later removals cannot point it at another request.
							mPrivacyController = new PrivacyController(new RejectFollow(followRequest));
							followRequest.setAcceptFlag(Privacy.PRIVACY_CURRENT_PROGRESS);
							// The position is looked up again with indexOf when the user confirms,
							// so it is the entry's index at that moment, or -1 if the entry has
							// already left the list.
							mPrivacyController.rejectPrivacyFollow(followRequest.getId(), mPrivacyArr.indexOf(followRequest));
						}
					});

			alertDialog.setNegativeButton(
					mContext.getString(R.string.common_no),
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							dialog.cancel();
						}
					});
			alertDialog.show();

			break;
		}
		}
	}

	/* inner class */

	// 프라이버시 팔로워 거절 응답
	public class RejectFollow extends Handler
	{
		/**
		 * The request this reply belongs to; success removes this entry rather than whatever sits
		 * at a position.
		 */
		private final Privacy mFollower;

		public RejectFollow(Privacy aFollower)
		{
			mFollower = aFollower;
		}

		@Override
		public void handleMessage(Message msg) 
		{
			int what = msg.what;

			// Any exception while handling the reply, including a failed cast of msg.obj or of
			// mContext, is logged and goes no further.
			try 
			{ 
				switch (what)
				{
				// This is the success reply. Removing the entry shifts every later entry down by
				// one, so the refresh is what re-tags the rows. When the last request is gone, the
				// hosting Activity is closed, so mContext must be an Activity.
				case PuddingSettings.REJECT_PRIVACY_FOLLOW_SUCCESS:
					Privacy follower = mFollower;
					Log.d("REJECT_PRIVACY_FOLLOW_SUCCESS");
					follower.setAcceptFlag(Privacy.PRIVACY_CURRENT_SUCCESS);

					mPrivacyArr.remove(follower);
					if(mPrivacyArr.size() == 0)
						((Activity)mContext).finish();
					else
						notifyDataSetChanged();

					break;

				case PuddingSettings.REJECT_PRIVACY_FOLLOW_FAIL:
					Log.d("REJECT_PRIVACY_FOLLOW_FAIL");
					// The row shows its buttons again, so the user can retry.
					mFollower.setAcceptFlag(Privacy.PRIVACY_CURRENT_NORMAL);
					notifyDataSetChanged();
					PuddingNetException pne = (PuddingNetException)msg.obj;
					PuddingUtil.applyPuddingNetException(mContext, -1, pne);
					break;

				default:
					Log.d("rejectFollow-Not Working");
					break;
				}
			} 
			catch (Exception e) 
			{
				Log.e("exception:" + e.getMessage(), e);
			}
		}
	}

	// 프라이버시 팔로워 승인 응답
	public class AgreePrivacyFollowHandler extends Handler 
	{
		private final Privacy mFollower;

		public AgreePrivacyFollowHandler(Privacy aFollower)
		{
			mFollower = aFollower;
		}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			switch (msg.what) 
			{
			case PuddingSettings.AGREE_PRIVACY_FOLLOW_SUCCESS:
				Log.d("AGREE_PRIVACY_FOLLOW_SUCCESS");
				// The handler holds the entry, so the delayed Runnable removes the same request.
				final Privacy acceptedRequest = mFollower;
				acceptedRequest.setAcceptFlag(Privacy.PRIVACY_CURRENT_SUCCESS);

				// 1초 뒤에 리스트에서 없애는 Runnable 실행
				Handler handler = new Handler();
				// A Handler built without a Looper uses the current thread's looper, the one
				// delivering this reply, so the removal runs on that thread about 1000 ms later.
				handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						mPrivacyArr.remove(acceptedRequest);

						if(mPrivacyArr.size() == 0)
							((Activity)mContext).finish();
						else
							notifyDataSetChanged();
					}
				}, 1000);

				// This runs before the delayed removal, so the list still holds the accepted entry
				// and the refresh shows its completed text until the Runnable removes it and then
				// finishes or refreshes again.
				if(mPrivacyArr.size() == 0)
					((Activity)mContext).finish();
				else
					notifyDataSetChanged();

				break;

			case PuddingSettings.AGREE_PRIVACY_FOLLOW_FAIL:
				Log.d("AGREE_PRIVACY_FOLLOW_FAIL");
				// The row shows its buttons again, so the user can retry.
				mFollower.setAcceptFlag(Privacy.PRIVACY_CURRENT_NORMAL);
				notifyDataSetChanged();
				PuddingNetException pne = (PuddingNetException) msg.obj;

				// A fail reply with no exception object only restores the row's buttons.
				if (pne != null) 
					PuddingUtil.applyPuddingNetException(mContext, -120, pne);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds a row's child views, found once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder
	{
		ImageView  	        mImageFollwerPhoto 	= null;
		TextView	         mTextViewFollowerId	= null;
		TextView	         mTextViewFollwerRealName = null;
		Button       		 mButtonAceept  = null;
		Button              mButtonReject  = null;
		LinearLayout        mAcceptLayout  = null;
		private ProgressBar mProgressBar   = null;
		private TextView    mAcceptTextView= null;

		public void setCurrentStatus(int aStatus)
		{
			// Each known state shows exactly one of the button layout, the progress bar and the
			// completed text; an unknown flag changes nothing, so a recycled row keeps the
			// visibility of the request it showed before.
			switch (aStatus)
			{
			case Privacy.PRIVACY_CURRENT_NORMAL:
				mAcceptLayout.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAcceptTextView.setVisibility(View.GONE);
				break;
			case Privacy.PRIVACY_CURRENT_PROGRESS:
				mAcceptLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
				mAcceptTextView.setVisibility(View.GONE);
				break;
			case Privacy.PRIVACY_CURRENT_SUCCESS:
				mAcceptLayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mAcceptTextView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
}
