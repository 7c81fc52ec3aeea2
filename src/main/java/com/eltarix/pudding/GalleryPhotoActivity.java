/*
 * Shows the photos of one album (its bucket id comes from the launching intent) in a grid and lets
 * the user collect picks in the static map GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP, which this
 * screen reads, changes and leaves in place on destroy. GalleryPhotoManager loads the album and
 * calls back onLoadComplete, which builds the adapter; the adapter reports taps through
 * itemSelectedObserverHandler, which updates the map, the thumbnail strip at the top and the count
 * message. In single mode a tap replaces the selection and opens the editor at once, and the
 * editor's OK result is passed back to this screen's caller. A fast fling marks the adapter as
 * flinging until scrolling goes idle.
 */
package com.eltarix.pudding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltarix.gallery.data.ImageLoaderBitmap;
import com.eltarix.gallery.data.MediaItem;
import com.eltarix.gallery.manager.GalleryPhotoManager;
import com.eltarix.gallery.view.KgridView;
import com.eltarix.pudding.adapter.GalleryPhotoListAdapter;
import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.event.IImageOnClickListener;
import com.eltarix.pudding.event.ImageOnClickEvent;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.view.SelectImageView;
import com.eltarix.pudding.view.TransparentDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class GalleryPhotoActivity extends BaseActivity implements AbsListView.OnScrollListener,
        AbsListView.RecyclerListener, GalleryPhotoManager.GalleryPhotoListener, KgridView.OnFlingListener,
        KgridView.OnZoomInOutListener {

	/**
	 * Intent extra holding the album title, which onCreate shows as the top title.
	 */
	public static final String	ALBUM_STRING_EXTRA	= "ALBUM_STRING_EXTRA";

	private static final PLog	Log					= new PLog( "GalleryPhotoActivity" );
	/**
	 * Vertical fling speed that must be exceeded, in either direction, before onFling marks the
	 * adapter as flinging.
	 */
	private static final int	MAX_VELOCITY		= 8000;

	private KgridView			mPhotoGridView;
	private GalleryPhotoManager	mGalleryPhotoManager;
	private GalleryPhotoListAdapter	mPhotoAdapter;
	private ImageLoaderBitmap	imageLoader;

	private TextView			mLayoutMessage;
	private View				mNextButton;
	private ViewGroup			mSelectImageList;
	private String				mBucketId;
	/**
	 * True when the caller passed EXTRA_SINGLE_PHOTO: hides the selection strip, skips the guide
	 * dialog and makes a single tap finish the selection.
	 */
	private boolean				isSingle			= false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		super.setContentView( R.layout.gallery_photo_activity );
		// Reset on every create so a recreated activity depends only on the current intent.
		isSingle = false;

        super.setCurrentActivityClass(this.getClass());

		final Bundle extras = getIntent().getExtras();

		Log.d( "PuddingPreference.isGalleryClear():" + PuddingPreference.isGalleryClear() );
		Log.d( "PuddingSettings.getDeviceWidth():" + PuddingSettings.getDeviceWidth() );

		if (extras != null) {
			String titleMenuName = extras.getString(ALBUM_STRING_EXTRA);
            super.setTopTitleMenu(titleMenuName, null);

			mBucketId = extras.getString( "EXTRA_SELECT_ALBUM_ID" );
			if (extras.containsKey( "EXTRA_SINGLE_PHOTO" )) {
				isSingle = extras.getBoolean( "EXTRA_SINGLE_PHOTO" );
			}
		} else {
			// finish() only schedules the close, so the rest of onCreate still runs, with
			// mBucketId left null.
			finish();
		}

		mPhotoGridView = (KgridView) findViewById( R.id.picGridview );
		final View headView;
		LayoutInflater infater = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
		headView = (ViewGroup) infater.inflate( R.layout.gallery_dumy_head_view, null );
		mPhotoGridView.addHeaderView( headView );
		mPhotoGridView.addFooterView( headView );

        PuddingApplication pa = (PuddingApplication)this.getApplication();

		mGalleryPhotoManager = new GalleryPhotoManager( getApplicationContext(), pa.mImageCacheService,
		        GalleryPhotoManager.FOLDER_PIC_MODE );
		// Loading runs through the manager, and mPhotoAdapter stays null until onLoadComplete,
		// which is why later methods null-check it.
		mGalleryPhotoManager.initPhotoList( this, mBucketId, this );

		mPhotoGridView.setRecyclerListener( this );
		mPhotoGridView.setOnScrollListener( this );
		mPhotoGridView.setOnFlingListener( this );

		mLayoutMessage = (TextView) findViewById( R.id.layout_message );
		mNextButton = findViewById( R.id.btn_layout_save );

		mNextButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectComplete();
			}
		} );

		mSelectImageList = (ViewGroup) findViewById( R.id.select_image_list );
		if (isSingle) {
			mSelectImageList.setVisibility( View.GONE );
			findViewById( R.id.select_image_message ).setVisibility( View.GONE );
		}

		// The map is static, so picks made on an earlier visit are drawn into the strip here.
		setSelectPhotoList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The guide dialog appears on every resume until the stored flag says to hide it; the flag
		// is set from whether the dialog was closed with its close button.
		if (!isSingle && !PuddingUtil.isGalleryGuideHide( getApplicationContext() )) {

			mSelectGuidDlg = new TransparentDialog( this, R.layout.gallery_guide_dialog, new ViewGroup.LayoutParams(
			        getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() ) );
			mSelectGuidDlg.setOnDismissListener( new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (dialog instanceof TransparentDialog) {
						PuddingUtil.setGalleryGuideHide( getApplicationContext(),
						        ((TransparentDialog) dialog).isCloseButtonClick() );
					}
				}
			} );
			mSelectGuidDlg.show();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d( "DEV", "GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP size = " + GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() );

		// 메모리 해제 모음
		if (mPhotoAdapter != null) {
			// Only the adapter and the manager's data are released here; the shared selection map
			// keeps its entries.
			mPhotoAdapter.recycle();
		}
		System.gc();
		mPhotoAdapter = null;
		mGalleryPhotoManager.clearData();

	}

	/**
	 * Copies each selected item's rotation and path into SelectImageData, then chooses the editor
	 * by count: one item opens EditPhotoActivity, two or more open MultiLayoutEditorActivity, and
	 * an empty map does nothing. For example, three selected items give a list of three that goes
	 * to the multi-layout editor.
	 */
	private void onSelectComplete() {
		ArrayList<SelectImageData> pathList = new ArrayList<SelectImageData>();

		if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() > 0) {
			Iterator<Entry<Long, MediaItem>> iterator = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Long, MediaItem> entry = iterator.next();
				MediaItem selectItem = entry.getValue();
				pathList.add( new SelectImageData(selectItem.getRotate(), selectItem.getPath()) );
			}
			if (pathList.size() == 1) {
				Intent i = new Intent(this, EditPhotoActivity.class);

				i.putExtra( "EXTRA_EDIT_PHOTO_PATH", pathList.get( 0 ).getPath() );
				if (isSingle) {
					i.putExtra( "EXTRA_SINGLE_PHOTO", true );
					// Started for a result only in single mode, so onActivityResult can hand the
					// chosen photo back to this screen's caller.
					startActivityForResult( i, PuddingSettings.RESULT_PHOTO_PICKER );
				} else {
					startActivity( i );
				}
			} else {
				Intent intent = new Intent(this, MultiLayoutEditorActivity.class);
				intent.putExtra( "EXTRA_SELECTION_TYPE", "TYPE_PHOTO_PIC" );
				intent.putParcelableArrayListExtra( "EXTRA_SELECT_PICK_LIST", pathList );
				startActivity( intent );
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		// Any OK result closes this screen; only a RESULT_PHOTO_PICKER result that carries data is
		// forwarded as this activity's own result.
		if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PuddingSettings.RESULT_PHOTO_PICKER && (data != null)) {
				setResult( Activity.RESULT_OK, data );
			}
			finishActivity( requestCode );
			finish();
		}
	}

	/* 사진첩 선택 내역 리스트 추가 */

	private void setSelectPhotoList() {

		// Rebuilds the strip from scratch so it matches the map. The message and button logic is
		// the same as in setSelectImageLayout; for example, two entries format the select-item
		// string with 2 and enable the next button.
		mSelectImageList.removeAllViews();

		String message = getResources().getString( R.string.gallery_no_select_item );
		if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() > 0) {
			int size = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size();

			message = String.format( getResources().getString( R.string.gallery_select_item_format ), size );
			mNextButton.setEnabled( true );
			mNextButton.setBackgroundResource( R.drawable.bt_picedit_save );
		} else {
			mNextButton.setEnabled( false );
			mNextButton.setBackgroundResource( R.drawable.picedit_save_btn_r );
		}
		mLayoutMessage.setText( message );

		Iterator<Entry<Long, MediaItem>> iterator = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet().iterator();
		while (iterator.hasNext()) {

			Entry<Long, MediaItem> entry = iterator.next();
			MediaItem selectItem = entry.getValue();
			SelectImageView imageView = new SelectImageView(this, selectItem);
			imageView.setLayoutParams( new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
			// Margins are in pixels, putting a 19-pixel gap to the right of each thumbnail.
			margin.setMargins( 0, 0, 19, 0 );
			mSelectImageList.addView( imageView, new LinearLayout.LayoutParams(margin) );

			imageView.setOnImageClickListener( selectImageListener );

		}

	}

	/**
	 * A tap on a strip thumbnail deselects that photo by its load id, refreshes the count and
	 * button, and then releases the event.
	 */
	private final IImageOnClickListener selectImageListener = new IImageOnClickListener() {
		@Override
		public void onImageClick(final ImageOnClickEvent event) {
			View v = (View) event.getSource();
			long key = ((SelectImageView) v).getLoadId();

			setSelectImageListRemove( key );
			setSelectImageLayout();
			event.release();
		}
	};

	/**
	 * Refreshes only the count message and the next button from the map size; the strip itself is
	 * left untouched.
	 */
	public void setSelectImageLayout() {

		String message = getResources().getString( R.string.gallery_no_select_item );
		if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() > 0) {
			int size = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size();

			message = String.format( getResources().getString( R.string.gallery_select_item_format ), size );
			mNextButton.setEnabled( true );
			mNextButton.setBackgroundResource( R.drawable.bt_picedit_save );
		} else {
			mNextButton.setEnabled( false );
			mNextButton.setBackgroundResource( R.drawable.picedit_save_btn_r );
		}
		mLayoutMessage.setText( message );
	}

	// 리스트 삭제
	public void setSelectImageListRemove(long id) {
		// Removes the first strip view with a matching id and unchecks it in the adapter, then
		// removes the id from the map. Both loops stop at the first match, which keeps the index
		// loop valid after removeView and means the iterator is never advanced after map.remove
		// changes the map.
		if (mSelectImageList != null) {

			// 상단 이미지 뷰 리스트 제거
			int cnt = mSelectImageList.getChildCount();
			for (int i = 0; i < cnt; i++) {
				View view = mSelectImageList.getChildAt( i );
				if (view instanceof SelectImageView && ((SelectImageView) view).equalsId( id )) {
					((SelectImageView) view).release();
					mSelectImageList.removeView( view );
					if (mPhotoAdapter != null) {
						mPhotoAdapter.removeCheck( id );
					}
					break;
				}
			}

			// map에서 삭제
			Set<Entry<Long, MediaItem>> entrys = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet();
			Iterator<Entry<Long, MediaItem>> iterator = entrys.iterator();
			while (iterator.hasNext()) {
				Entry<Long, MediaItem> entry = iterator.next();
				long selectId = entry.getKey();
				if (id == selectId) {
					GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.remove( selectId );

					break;
				}
			}
			int count = GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size();

			return;
		}
	}

	/* Handler Observer 이용 */
	private Handler	itemSelectedObserverHandler	= new Handler(new Handler.Callback() {
													@Override
													public boolean handleMessage(Message msg) {
														// arg1 is the adapter position; the item is looked
														// up only when arg2 is 0 and otherwise stays null.
														// In multi mode, what 0 means the tap unselected the
														// photo and any other value means it selected it.
														MediaItem selectItem = null;
														if (msg.arg2 == 0) {
															selectItem = mPhotoAdapter.getItem( msg.arg1 );
														}
														// Single mode keeps at most the one item just tapped
														// and completes at once.
														if (isSingle) {
															if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP != null
															        && GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() > 0) {
																GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.clear();
															}
															GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.put( selectItem.getId(),
															        selectItem );
															onSelectComplete();
														} else {
															if (msg.what == 0) {
																// 다시 선택 해제를 눌렀을
																// 경우
																setSelectImageListRemove( selectItem.getId() );
															} else {
																// New picks are added only while fewer than four are
																// selected; with four already in the map, a fifth
																// selection leaves the map and strip unchanged.
																if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() < 4) {
																	Log.d( "DEV",
																	        "GalleryAlbumActivity.SELECT_PHOTO_LIST.size() = "
																	                + GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() );
																	SelectImageView imageView = new SelectImageView(
																	        GalleryPhotoActivity.this, selectItem);
																	imageView.setLayoutParams( new FrameLayout.LayoutParams(
																	        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
																	ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
																	        imageView.getLayoutParams());
																	margin.setMargins( 0, 0, 19, 0 );
																	mSelectImageList
																	        .addView( imageView, new LinearLayout.LayoutParams(margin) );

																	imageView.setOnImageClickListener( selectImageListener );

																	GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.put( selectItem.getId(),
																	        selectItem );
																}
															}
															// Refreshes the count and the button state after
															// either branch while the map holds fewer than five
															// entries.
															if (GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.size() < 5) {
																setSelectImageLayout();
															}
														}
														// Returning false lets the Handler's own
														// handleMessage run as well, and it does nothing for
														// this plain Handler.
														return false;
													}
												});

	@Override
	public void onMovedToScrapHeap(View view) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :

				Log.d( "TAG", "SCROLL_STATE_IDLE  " );
				// The end of a fling clears the adapter's flag and redraws, so cells skipped
				// during the fling can be drawn normally.
				if (mPhotoAdapter != null && mPhotoAdapter.mFling) {
					mPhotoAdapter.mFling = false;
					mPhotoAdapter.notifyDataSetChanged();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
				Log.d( "TAG", "SCROLL_STATE_TOUCH_SCROLL  " );
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
				Log.d( "TAG", "SCROLL_STATE_FLING  " );
				break;
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d( "TAG", "onFling velocityY = " + velocityY );
		// The delay before MSG_LOAD_NEXT_BITMAP grows with speed. For example, velocityY 9000
		// gives (9000-500)/20 = 425 ms, and -9000 gives abs((-9000+500)/20) = 425 ms. A fling that
		// is already marked is not marked again, and the method always returns false.
		if (velocityY > MAX_VELOCITY && velocityY > 0) {
			if (mPhotoAdapter != null && !mPhotoAdapter.mFling) {
				mPhotoAdapter.mFling = true;
				Log.d( "DEV", "time = " + (long) Math.abs( (velocityY - 500) / 20 ) );
				mHandler.sendEmptyMessageDelayed( GalleryPhotoActivity.MSG_LOAD_NEXT_BITMAP,
				        (long) Math.abs( (velocityY - 500) / 20 ) );
				mPhotoAdapter.notifyDataSetChanged();
			}
		} else if (velocityY < -MAX_VELOCITY && velocityY < 0) {
			if (mPhotoAdapter != null && !mPhotoAdapter.mFling) {
				mPhotoAdapter.mFling = true;
				Log.d( "DEV", "time = " + (long) Math.abs( (velocityY + 500) / 20 ) );
				mHandler.sendEmptyMessageDelayed( GalleryPhotoActivity.MSG_LOAD_NEXT_BITMAP,
				        (long) Math.abs( (velocityY + 500) / 20 ) );
				mPhotoAdapter.notifyDataSetChanged();
			}

		}

		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onLoadComplete(ArrayList<MediaItem> mediaItems) {

		// The adapter is built only once the photo list exists, and the zoom listener is attached
		// after it so zoom handling always finds mPhotoAdapter set.
		imageLoader = new ImageLoaderBitmap(getApplicationContext(), mGalleryPhotoManager);
		mPhotoAdapter = new GalleryPhotoListAdapter(this, mGalleryPhotoManager, imageLoader, isSingle);
		mPhotoAdapter.setImageList( mediaItems );
		mPhotoAdapter.setSelectObserver( itemSelectedObserverHandler );

		mPhotoGridView.setOnZoomInOutListener( this );
		mPhotoGridView.setAdapter( mPhotoAdapter );

	}

	/**
	 * Grid mode: 0 after zoom in and 1 after zoom out, used to ignore repeated zooms in the same
	 * direction.
	 */
	private int		mItemRowCountMode	= 0;

	@Override
	public void onActionZoomInOut(final int aZoomState) {
		// Zooming in from mode 1 re-attaches the adapter after 300 ms. Zooming out from mode 0
		// recycles the adapter at once and switches the mode after 300 ms. A zoom in the current
		// direction does nothing.
		switch (aZoomState) {
			case KgridView.ZOOM_IN :
				if (mItemRowCountMode != 0) {
					System.gc();
					mPhotoGridView.postDelayed( new Runnable() {
						@Override
						public void run() {
							mItemRowCountMode = 0;
							mPhotoGridView.setAdapter( mPhotoAdapter );
						}
					}, 300 );
				}
				break;

			case KgridView.ZOOM_OUT :
				if (1 != mItemRowCountMode) {
					mPhotoAdapter.recycle();
					System.gc();
					mPhotoGridView.postDelayed( new Runnable() {
						@Override
						public void run() {
							mItemRowCountMode = 1;
						}
					}, 300 );
				}
				break;
			default :
				break;

		}

	}

	private static final int	MSG_SHOW_PENDING_BITMAP	= 2;

	private static final int	MSG_LOAD_NEXT_BITMAP	= 1;

	/**
	 * Logs MSG_LOAD_NEXT_BITMAP, ignores MSG_SHOW_PENDING_BITMAP, and throws AssertionError for
	 * any other message code.
	 */
	@SuppressLint("HandlerLeak")
	Handler						mHandler				= new Handler() {
															@Override
															public void handleMessage(final Message message) {
																switch (message.what) {
																	case MSG_LOAD_NEXT_BITMAP :
																		Log.d( "TAG", "MSG_LOAD_NEXT_BITMAP  " );

																		break;
																	case MSG_SHOW_PENDING_BITMAP :
																		break;
																	default :
																		throw new AssertionError();
																}
															}
														};

	/**
	 * Created and shown in onResume, and only when the guide is not yet hidden and the screen is
	 * not in single mode.
	 */
	private TransparentDialog	mSelectGuidDlg;

}
