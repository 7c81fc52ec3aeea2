/*
 * Shows the discovery list. onCreate asks DiscoveryApi for data while a progress dialog is shown.
 * onServerApiComplete clears each item's dummy flag, then posts to the list view to install a new
 * PhotoDiscoveryAdapter and close the dialog. The list gets a footer and a header whose search
 * field opens the tag and artist search when tapped. A news receiver, active between onResume and
 * onPause, passes badge counts through MessagePushHandler to the left title, and the options-menu
 * refresh loads the data again.
 */
package com.eltarix.pudding;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.eltarix.pudding.adapter.PhotoDiscoveryAdapter;
import com.eltarix.pudding.api.DiscoveryApi;
import com.eltarix.pudding.data.DiscoveryData;
import com.eltarix.pudding.receiver.PuddingNewsReceiver;
import com.eltarix.pudding.stat.KissMetrics;
import com.eltarix.pudding.view.TopTitleMenu;

import java.util.ArrayList;

public class PhotosDiscoveryActivity extends BaseActivity implements View.OnClickListener, DiscoveryApi.DiscoveryApiListener, TopTitleMenu.OnTopTitleAreaClickListener {

    private ListView mDiscoveryListView;
    private PhotoDiscoveryAdapter mPhotoDiscoveryAdapter;
    /**
     * Registered in onResume and unregistered in onPause, so it only updates the badge while the
     * screen is visible.
     */
    private PuddingNewsReceiver mPushNewsReceiver = null;
    private EditText mNewSearchTag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.discovery_layout);

        // Init Top Title Menu.
        super.setCurrentActivityClass(getClass());
        super.setTopTitleMenu(this);

        // Init Bottom GNB Menu.
        super.setBottomGNB();

        // 디스커버리 목록 설정
        mDiscoveryListView = (ListView) findViewById(R.id.lv_discovery);

        //최신소식 받기위해 리시버등록
        mPushNewsReceiver = new PuddingNewsReceiver(new MessagePushHandler());

        // Loading starts before the header and footer exist; the adapter is set later from
        // onServerApiComplete.
        initDiscoveryData();

        // 헤더, 푸터 추가
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footerView = inflater.inflate(R.layout.discovery_footer, null);

        View HeaderView = inflater.inflate(R.layout.discovery_header, null);

        mNewSearchTag = (EditText) HeaderView.findViewById(R.id.et_searchTag);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field is not focusable in touch mode, so a tap reaches the click listener
        // instead of opening the keyboard.
        imm.hideSoftInputFromWindow(mNewSearchTag.getWindowToken(), 0);
        mNewSearchTag.setFocusableInTouchMode(false);
        mNewSearchTag.setOnClickListener(this);

        // Removes any header or footer child that has the discovery ids before the new ones are
        // added.
        for (int i = 0; i < mDiscoveryListView.getChildCount(); i++) {
            View childView = mDiscoveryListView.getChildAt(i);
            if (childView.getId() == R.id.ll_discovery_header) {
                mDiscoveryListView.removeHeaderView(childView);
            } else if (childView.getId() == R.id.ll_discovery_footer) {
                mDiscoveryListView.removeFooterView(childView);
            }
        }
        // The header and footer are added here in onCreate, before the adapter is set in the
        // posted callback, which older ListView versions require.
        mDiscoveryListView.addHeaderView(HeaderView);
        mDiscoveryListView.addFooterView(footerView);

        // Records one trending-page event each time the activity is created.
        KissMetrics.getInstance(getApplicationContext()).recordEventWithID(KissMetrics.TRENDING_PAGE, null);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 최신소식 reveier 등록
        registerReceiver(mPushNewsReceiver, new IntentFilter("com.eltarix.pudding.receiver.NEWS"));
        // The stored badge count is shown again because broadcasts sent while paused were not
        // received.
        setLeftTitleNewsCnt(PuddingPreference.getNowBadgeCount());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mPushNewsReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every preparation, with one refresh item whose id is Menu.FIRST.
        menu.clear();
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.option_menu_refresh)).setIcon(R.drawable.optionm_refresh);
        // 부모 클래스에서 처리되어야 하는 동작을 위해 부모 메서드 호출
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case Menu.FIRST:
                // Refresh shows the progress dialog and requests the list again; the result
                // replaces the adapter.
                initDiscoveryData();
                break;
            default:
                break;
        }
        // 부모 클래스에서 처리되어야 하는 동작을 위해 부모 메서드 호출
        return super.onOptionsItemSelected(item);
    }

    private void initAdater() {

    }

    private void initDiscoveryData() {
        openProgressDialog();
        DiscoveryApi.initDiscoveryApi(this);
    }

    @Override
    public void onServerApiComplete(final ArrayList<DiscoveryData> aDiscoveryDataList) {
        changeDummyFlag(aDiscoveryDataList);
        mDiscoveryListView.post(new Runnable() {
            @Override
            public void run() {
                mPhotoDiscoveryAdapter = new PhotoDiscoveryAdapter(PhotosDiscoveryActivity.this, aDiscoveryDataList);
                mDiscoveryListView.setAdapter(mPhotoDiscoveryAdapter);
                closeProgressDialog();
            }
        });
    }

    /**
     * Sets the dummy flag to false on every item of the received list; the adapter is then built
     * on that same list.
     */
    private void changeDummyFlag(final ArrayList<DiscoveryData> aDiscoveryDataList) {
        for (int i = 0; i < aDiscoveryDataList.size(); i++) {
            aDiscoveryDataList.get(i).setDummyFlag(false);
        }
    }

    @Override
    public void onLeftButtonClick(View v) {
        Intent intent = new Intent(getApplicationContext(), NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRightButtonClick(View v) {

        // 키보드 숨기기
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard and removes the search field's focus before opening the profile
        // screen.
        imm.hideSoftInputFromWindow(mNewSearchTag.getWindowToken(), 0);

        mNewSearchTag.setFocusable(false);
        mNewSearchTag.setFocusableInTouchMode(false);

        Intent intent = new Intent(getApplicationContext(), ProfileMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_searchTag:
                clickEditText();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the tag and artist search screen when the header's search field is tapped.
     */
    private void clickEditText() {
        overridePendingTransition(0, 0);
        Intent intent = new Intent(getApplicationContext(), TagArtistSearchAcitivity.class);
        startActivity(intent);
    }

    /**
     * Handles messages from PuddingNewsReceiver: what 1 sets the left title badge to the count in
     * msg.obj.
     */
    public class MessagePushHandler extends Handler {

        public void handleMessage(Message msg) {
            int what = msg.what;
            // msg.obj is unboxed as an Integer before what is checked, so every message must carry
            // the count.
            int msgCnt = (Integer) msg.obj;
            switch (what) {
                case 1:
                    setLeftTitleNewsCnt(msgCnt);
                    break;
                default:
                    break;
            }
        }
    }
}
