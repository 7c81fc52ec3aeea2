/*
 * Shows the description and tags of the artist named by the "SEARCH_TAG" intent extra, along with
 * a list of related artists. onCreate binds the views, places an inflated header above the list,
 * and starts a TagController fetch that reports back through MusicArtistInfoHandler. The handler
 * is created on the main thread, so its messages update the views there. Tapping a list row opens
 * another instance of this activity for that artist's name. The progress dialog opened before the
 * fetch is closed by the handler on success, failure and unknown message codes, but stays open on
 * image-decoding messages.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltarix.pudding.adapter.MusicArtistRelatedListAdapter;
import com.eltarix.pudding.controller.TagController;
import com.eltarix.pudding.data.MusicArtistInfo;
import com.eltarix.pudding.data.Tag;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.util.ArrayList;

public class MusicArtistDetailActivity extends BaseActivity {

	private static final PLog Log = new PLog(MusicArtistDetailActivity.class.getSimpleName());
	
	ListView  mMusicArtistRelativeListView = null;
	MusicArtistRelatedListAdapter mMusicArtistRelatedListAdapter = null;
	
	LinearLayout mMusicDescriptionArea = null;
	TextView mDescriptionView = null;
	TextView mPowerByView = null;
	
	LinearLayout mRelatedArtistListArea = null;
	
	TagController mTagController = null;
	/**
	 * Artist name used for both the title and the fetch; set to "" when the extra is missing.
	 */
	String mSearchTag = "";
	int mSearchType = 1;
	MusicArtistInfoHandler mTagHandler = null;
	TextView mSearchResultNone = null;
	
	LinearLayout mArtistRelativeHeaderView = null;
	TextView mArtistInfoNoneText = null;
	TextView mArtistRelatedText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.music_artist_detail_activity);

		mSearchResultNone = (TextView) findViewById(R.id.tv_searchResultNone);
		
		mMusicDescriptionArea = (LinearLayout) findViewById(R.id.ll_mugicDescriptionArea);
		mDescriptionView = (TextView) findViewById(R.id.tv_description);
		mPowerByView = (TextView) findViewById(R.id.tv_powerBy);

		mRelatedArtistListArea = (LinearLayout) findViewById(R.id.ll_relatedArtistListArea);
		mMusicArtistRelativeListView = (ListView) findViewById(R.id.lv_relatedArtistList);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because ListView.addHeaderView attaches it below.
		mArtistRelativeHeaderView = (LinearLayout) inflater.inflate(R.layout.music_artist_related_header, null, false);
		mArtistInfoNoneText = (TextView)mArtistRelativeHeaderView.findViewById(R.id.tv_artistInfoNoneText);
		mArtistRelatedText = (TextView) mArtistRelativeHeaderView.findViewById(R.id.tv_artistRelatedText);
		
		Intent intent = getIntent();
		if (intent != null) {
			mSearchTag = intent.getStringExtra("SEARCH_TAG");
		}

		// getStringExtra returns null when the extra is absent, so the title and the TagController
		// never receive null.
		mSearchTag = mSearchTag == null ? "" : mSearchTag;

		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(mSearchTag, null);
		
		mMusicArtistRelatedListAdapter = new MusicArtistRelatedListAdapter(this);
		
		// The header is added before setAdapter so the list wraps the adapter with it. Passing
		// false for isSelectable stops the header from producing item clicks.
		mMusicArtistRelativeListView.addHeaderView(mArtistRelativeHeaderView, null, false);
		mMusicArtistRelativeListView.setAdapter(mMusicArtistRelatedListAdapter);

		mMusicArtistRelativeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View clickView, int position, long id) {
				Log.d("LPosition", "-----------------" + position);
				// Click positions count the header rows. With one header, tapping the first artist
				// row gives position 1, and 1 - 1 = 0 is the adapter index.
				position = position - mMusicArtistRelativeListView.getHeaderViewsCount();				
				MusicArtistInfo musicArtistInfo = (MusicArtistInfo) mMusicArtistRelatedListAdapter.getItem(position);
				String artistName = musicArtistInfo.getName();

				Intent intent = new Intent(getApplicationContext(), MusicArtistDetailActivity.class);
				intent.putExtra("SEARCH_TAG", artistName);

				MusicArtistDetailActivity.this.startActivity(intent);
			}
		});

		// Must exist before refreshMusicArtistInfo, because the TagController built there receives
		// this handler.
		mTagHandler = new MusicArtistInfoHandler();
		refreshMusicArtistInfo(mSearchTag);
		
		// statistics
		KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.ARTIST_INFO_PAGE, null);
	}
	
	private void refreshMusicArtistInfo(String artistName) {
		openProgressDialog();
		// A new controller is built for each refresh, and this field keeps only the latest one.
		mTagController = new TagController(mTagHandler, artistName);
		mTagController.getMusicArtistInfo();
	}
	
	public class MusicArtistInfoHandler extends Handler {
		public void handleMessage(Message msg) {
			// Messages are handled only once the adapter has been created in onCreate.
			if (mMusicArtistRelatedListAdapter != null) {
				// update ui
				try {
		
					switch (msg.what) {
						case PuddingSettings.DATA_UPDATE_SUCCESS: {
							closeProgressDialog();
							
							MusicArtistInfo musicArtistInfo = (MusicArtistInfo) msg.obj;
							// A null or empty description counts as no information. An alert is
							// shown and the tags are not displayed.
							if(musicArtistInfo.getDescription() != null && musicArtistInfo.getDescription().length() > 0) {
								mMusicDescriptionArea.setVisibility(View.VISIBLE);
								
								ArrayList<Tag> tags = musicArtistInfo.getTags();

								StringBuffer sbTags = new StringBuffer();
								
								// Tags are joined with commas, and a blank line is added after the
								// last one. For example, tags "rock" and "pop" give
								// "rock,pop\n\n", and the cleaned description follows.
								if (tags != null && tags.size() > 0) {
									for (int i = 0; i < tags.size(); i++) {
										Tag tag = tags.get(i);
										if (i == tags.size() - 1) {
											sbTags.append(tag.getName()).append("\n\n");
										} else {
											sbTags.append(tag.getName()).append(",");
										}
									}
								}
								
								String str = musicArtistInfo.getDescription();
										
								str = StringUtil.replaceForQuotAndSoMore (str);
								
								sbTags.append(str);

								mDescriptionView.setText(sbTags.toString());
							
							}else {
								// Confirming the alert leaves this screen through onBackPressed
								// and then dismisses the dialog.
								MessageUtil.AlertShowYes(MusicArtistDetailActivity.this, getString(R.string.tag_music_artist_none_all_msg), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										onBackPressed();
										dialog.dismiss();
									}
								});
							}
						}
						break;
							
						case PuddingSettings.DATA_UPDATE_FAIL: {
							closeProgressDialog();
		
							// On failure, msg.obj is expected to carry the PuddingNetException,
							// which is handed to PuddingUtil for handling.
							PuddingNetException pne = (PuddingNetException) msg.obj;
		
							PuddingUtil.applyPuddingNetException(getApplicationContext(), 0, pne);
						}
						break;

						case PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS:
							// ignored, progress dialog stays open
						break;
		
						default:
							closeProgressDialog();
						break;
					}
		
		
				} catch (Throwable t) {
					// Any error thrown while updating the UI is logged and not rethrown, so the
					// handler keeps running.
					Log.e("pudding.to.err", t.getMessage(), t);
				}
			}
		}
	}
}
