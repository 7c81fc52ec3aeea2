/*
 * Lists the device's media folders and lets the user pick photos from them, either one photo for a
 * caller or several for editing. Chosen items live in the static SELECT_PHOTO_LIST_MAP keyed by
 * media id, which is cleared when the activity is created and destroyed and read back into a
 * thumbnail strip on every resume. Tapping a thumbnail removes it from the map and refreshes the
 * counter and next button. The next button sends one path to EditPhotoActivity or several to
 * MultiLayoutEditorActivity, while in single mode a picker result is passed back to this
 * activity's caller.
 */
package com.eltarix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.gallery.data.MediaItem;
import com.eltarix.pudding.adapter.GalleryAlbumAdapter;
import com.eltarix.gallery.data.MediaFolder;
import com.eltarix.pudding.data.SelectImageData;
import com.eltarix.pudding.event.IImageOnClickListener;
import com.eltarix.pudding.event.ImageOnClickEvent;
import com.eltarix.pudding.view.SelectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mAlbumListview = null;
	private GalleryAlbumAdapter mAlbumAdapter = null;
	/**
	 * When true, the selection strip and guide stay hidden and choosing a folder starts a picker
	 * for a result instead of building a multi-selection.
	 */
	private boolean isSingle = false;

	private ViewGroup mSelectImageList;
	private View mSelectGuid;
	private View mNextButton;
	private TextView mLayoutMessage;

	// Currently selected photos, keyed by media id
	public final static HashMap<Long, MediaItem> SELECT_PHOTO_LIST_MAP = new HashMap<Long, MediaItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.gallery_album_activity);
		// The map is static and outlives any one instance, so clearing it here drops a selection
		// left over from an earlier visit.
		SELECT_PHOTO_LIST_MAP.clear();

		String titleMenuNanem = getResources().getString(R.string.Gallery);
		super.setCurrentActivityClass(this.getClass());
		super.setTopTitleMenu(titleMenuNanem, null);
		mAlbumListview = (ListView) findViewById(R.id.album_list);
		mAlbumListview.setOnItemClickListener(this);
		mAlbumAdapter = new GalleryAlbumAdapter(getApplicationContext());
		mAlbumListview.setAdapter(mAlbumAdapter);

		Bundle extraData = getIntent().getExtras();
		// Missing extras or a missing key leave isSingle false, which means multi-select mode.
		if (extraData != null && extraData.containsKey("EXTRA_SINGLE_PHOTO")) {
			isSingle = extraData.getBoolean("EXTRA_SINGLE_PHOTO");
		}

		mSelectImageList = (ViewGroup) findViewById(R.id.select_image_list);
		mSelectGuid = findViewById(R.id.layout_guid);
		mNextButton = findViewById(R.id.btn_layout_save);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSelectComplete();
			}
		});
		mLayoutMessage = (TextView) findViewById(R.id.layout_message);

		// The button is disabled with the inactive background here, and setSelectItemStatus skips
		// its enabling branch in single mode, so it stays disabled.
		if (isSingle) {
			if (mSelectImageList != null) {
				mSelectImageList.setVisibility(View.GONE);
			}
			if (mSelectGuid != null) {
				mSelectGuid.setVisibility(View.GONE);
			}
			mNextButton.setEnabled(false);
			mNextButton.setBackgroundResource(R.drawable.picedit_save_btn_r);
			findViewById(R.id.select_image_message).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each resume makes items selected on the photo screen appear when the user
		// comes back.
		setSelectPhotoList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAlbumAdapter.Clear();
		mAlbumAdapter = null;
		SELECT_PHOTO_LIST_MAP.clear();
		super.onDestroy();
	}

	/**
	 * Discards every thumbnail and rebuilds the strip from the map, so its order follows HashMap
	 * iteration rather than the order the photos were picked.
	 */
	private void setSelectPhotoList() {
		mSelectImageList.removeAllViews();
		for (Map.Entry<Long, MediaItem> item : SELECT_PHOTO_LIST_MAP.entrySet()) {
			MediaItem selectItem = item.getValue();
			final SelectImageView imageView = new SelectImageView(this, selectItem);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(layoutParams);
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
			// The 19 pixel right margin spaces the thumbnails apart in the strip.
			margin.setMargins(0, 0, 19, 0);
			imageView.setOnImageClickListener(selectImageListener);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(margin);
			mSelectImageList.addView(imageView, layoutParams2);
		}

		this.setSelectItemStatus();
	}

	/**
	 * The message defaults to the no-selection text. With three entries in multi mode, it becomes
	 * the count format filled with 3 and the button is enabled.
	 */
	private void setSelectItemStatus() {
		String message = getResources().getString(R.string.gallery_no_select_item);
		if (!isSingle) {
			if (SELECT_PHOTO_LIST_MAP.size() > 0) {
				mSelectGuid.setVisibility(View.GONE);
				mSelectImageList.setVisibility(View.VISIBLE);
				int size = SELECT_PHOTO_LIST_MAP.size();
				message = String.format(getResources().getString(R.string.gallery_select_item_format), size);
				mNextButton.setEnabled(true);
				mNextButton.setBackgroundResource(R.drawable.bt_picedit_save);
			} else {
				mSelectGuid.setVisibility(View.VISIBLE);
				mSelectImageList.setVisibility(View.GONE);
				mNextButton.setEnabled(false);
				mNextButton.setBackgroundResource(R.drawable.picedit_save_btn_r);
			}
		}
		mLayoutMessage.setText(message);
	}

	private final IImageOnClickListener selectImageListener = new IImageOnClickListener() {
		@Override
		public void onImageClick(ImageOnClickEvent event) {
			View v = (View) event.getSource();
			mSelectImageList.removeView(v);
			// The view's load id is the map key of the photo it shows.
			long key = ((SelectImageView) v).getLoadId();

			// The loop stops right after removing an entry, because continuing to iterate an
			// entrySet after a direct remove would throw ConcurrentModificationException.
			for (Map.Entry<Long, MediaItem> item : GalleryAlbumActivity.SELECT_PHOTO_LIST_MAP.entrySet()) {
				long selectedId = item.getKey();
				if (selectedId == key) {
					SELECT_PHOTO_LIST_MAP.remove(selectedId);
					break;
				}
			}
			event.release();
			setSelectItemStatus();
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MediaFolder data = (MediaFolder) mAlbumAdapter.getItem(position);
		if (data != null) {
			Intent intent = new Intent(getApplicationContext(), GalleryPhotoActivity.class);
			intent.putExtra("ALBUM_STRING_EXTRA", data.getRealName());
			intent.putExtra("EXTRA_SELECT_ALBUM_ID", data.getId());
			// Starting for a result lets the picked photo come back through onActivityResult so it
			// can be forwarded to this activity's caller.
			if (isSingle) {
				intent.putExtra("EXTRA_SINGLE_PHOTO", true);
				startActivityForResult(intent, PuddingSettings.RESULT_PHOTO_PICKER);
			} else {
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result closes this screen. Result data is forwarded only for the picker request
		// code with non-null data. finishActivity also closes the child started with that code if
		// it is still running.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PuddingSettings.RESULT_PHOTO_PICKER && data != null) {
				setResult(Activity.RESULT_OK, data);
			}
			finishActivity(requestCode);
			finish();
		}
	}

	private void onSelectComplete() {
		ArrayList<SelectImageData> pathList = new ArrayList<SelectImageData>();
		// An empty selection does nothing, so the button press is ignored.
		if (SELECT_PHOTO_LIST_MAP.size() > 0) {
			for (Map.Entry<Long, MediaItem> item : SELECT_PHOTO_LIST_MAP.entrySet()) {
				MediaItem selectItem = item.getValue();
				pathList.add(new SelectImageData(selectItem.getRotate(), selectItem.getPath()));
			}
			// A single photo goes to the one-photo editor with only its path, so its rotation is
			// not passed. Two or more go as a SelectImageData list, which carries each photo's
			// rotation.
			if (pathList.size() == 1) {
				Intent intent = new Intent(GalleryAlbumActivity.this, EditPhotoActivity.class);
				intent.putExtra("EXTRA_EDIT_PHOTO_PATH", pathList.get(0).getPath());
				if (isSingle) {
					intent.putExtra("EXTRA_SINGLE_PHOTO", true);
					startActivityForResult(intent, PuddingSettings.RESULT_PHOTO_PICKER);
				} else {
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(GalleryAlbumActivity.this, MultiLayoutEditorActivity.class);
				intent.putExtra("EXTRA_SELECTION_TYPE",
						"TYPE_PHOTO_PIC");
				intent.putParcelableArrayListExtra("EXTRA_SELECT_PICK_LIST", pathList);
				startActivity(intent);
			}
		}
	}
}
