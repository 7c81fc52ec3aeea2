/*
 * Shows and toggles one checkbox image recording whether the user's pictures are private. On
 * create it opens a progress dialog and asks ProfileController for the user's own profile.
 * ProfileHandler maps the profile status onto mPrivacyMyPicture and the checkbox image. A tap
 * sends the opposite value, "private" or "public", through PrivacyController, and
 * SetPrivacyHandler sets the checkbox from the value returned. If the change fails, the profile is
 * reloaded so the checkbox again reflects the loaded status.
 */
package com.eltarix.pudding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.eltarix.pudding.controller.PrivacyController;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.data.Privacy;
import com.eltarix.pudding.data.Profile;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

public class MyPicturePrivacyActivity extends BaseActivity {

    private final static PLog Log = new PLog("MyPicturePrivacyActivity");

    ImageView mPrivacyIv = null;

    Privacy mPrivacy = null;
    Profile mProfile = null;
    PrivacyController mPrivacyController = null;
    ProfileController mProfileController = null;
    /**
     * true means pictures are private and the checkbox is shown on.
     */
    boolean mPrivacyMyPicture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_picture_privacy_activity);

        mPrivacyIv = (ImageView) findViewById(R.id.iv_privacy);

        // data load
        openProgressDialog();
        loadMyProfile();

        mPrivacyIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap asks for the opposite of the current state. The checkbox does not change
                // until SetPrivacyHandler gets the answer.
                if (!mPrivacyMyPicture) {
                    openProgressDialog();
                    mPrivacyController = new PrivacyController(new SetPrivacyHandler());
                    mPrivacyController.setMyPicturePrivacyStatus("private");
                } else {
                    openProgressDialog();
                    mPrivacyController = new PrivacyController(new SetPrivacyHandler());
                    mPrivacyController.setMyPicturePrivacyStatus("public");
                }
            }
        });

        super.setCurrentActivityClass(getClass());
        // This is called without a listener, so this screen takes no title-button callbacks.
        super.setTopTitleMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // No items are added here; the base class builds whatever menu there is.
        return super.onCreateOptionsMenu(menu);
    }

    public void loadMyProfile() {
        mProfileController = new ProfileController(new ProfileHandler());
        // Asks for the user's own profile, with an empty second argument.
        mProfileController.getProfile(PuddingPreference.getUserId(), "");
    }

    public class ProfileHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;

            try {
                switch (what) {
                    case PuddingSettings.DATA_UPDATE_SUCCESS:
                        Log.d("DATA_UPDATE_SUCCESS");

                        mProfile = (Profile) msg.obj;

                        int Status = mProfile.getStatus();

                        // Status 0 or 1 shows the checkbox off (public). Status 2, and any other
                        // value such as 3 or -1, shows it on (private).
                        if (Status == 1) {
                            mPrivacyMyPicture = false;
                            mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_off);
                        } else if (Status == 2) {
                            mPrivacyMyPicture = true;
                            mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_on);
                        } else if (Status == 0) {
                            mPrivacyMyPicture = false;
                            mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_off);
                        } else {
                            mPrivacyMyPicture = true;
                            mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_on);
                        }

                        closeProgressDialog();
                        break;

                    case PuddingSettings.DATA_UPDATE_FAIL:
                        Log.d("DATA_UPDATE_FAIL");
                        // No exception object comes with this path, so null is passed together
                        // with the DATA_UPDATE_FAIL code.
                        PuddingNetException pne = null;
                        PuddingUtil.applyPuddingNetException(getApplicationContext(),
                                PuddingSettings.DATA_UPDATE_FAIL, pne);

                        closeProgressDialog();
                        break;

                    default:
                        Log.d("ProfileHandler-Not Working");

                        closeProgressDialog();
                        break;
                }

            } catch (Exception e) {
                closeProgressDialog();
                Log.e("exception:" + e.getMessage(), e);
            }
        }
    }

    public class SetPrivacyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            switch (what) {
                case PuddingSettings.MY_PICTURE_PRIVACY_SUCCESS:
                    Log.d("MY_PICTURE_PRIVACY_SUCCESS");

                    mPrivacy = (Privacy) msg.obj;

                    // Reads the value returned by the server; anything other than "private" is
                    // shown as public.
                    if (mPrivacy.getPrivacy().equals("private")) {
                        mPrivacyMyPicture = true;
                        mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_on);
                    } else {
                        mPrivacyMyPicture = false;
                        mPrivacyIv.setBackgroundResource(R.drawable.setting_checkbox_off);
                    }

                    closeProgressDialog();
                    break;

                case PuddingSettings.MY_PICTURE_PRIVACY_FAIL:
                    Log.d("PROTECTION_LOCATION_FAIL");
                    PuddingNetException pne = (PuddingNetException) msg.obj;
                    if (pne != null) {
                        PuddingUtil.applyPuddingNetException(getApplicationContext(),
                                -120, pne);
                    }
                    // The dialog is not closed here. The reload's ProfileHandler closes it and
                    // resets the checkbox from the loaded profile.
                    loadMyProfile();
                    break;
            }

        }
    }

}
