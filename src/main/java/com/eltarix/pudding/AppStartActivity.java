/*
 * Decides where the app goes on launch and prepares the device for it. On creation it makes sure a
 * client id is stored and records the login state. If the logout flag is set, it shows the start
 * and login buttons at once. Otherwise it starts background work (app init, user check, gallery
 * cache clearing), handles share intents, and keeps a progress dialog up while StartThread copies
 * resources. StartThread then posts RESOURCE_FILE_COPY to mStartHandler, which sends a logged-in
 * user to the timeline or shows the start and login buttons.
 */
package com.eltarix.pudding;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.eltarix.pudding.api.PuddingAppInitApi;
import com.eltarix.pudding.controller.ProfileController;
import com.eltarix.pudding.data.PuddingAppInit;
import com.eltarix.pudding.db.AutoCompleteService;
import com.eltarix.pudding.service.UploadService;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.MessageUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingAppRate;
import com.eltarix.pudding.util.PuddingUtil;
import com.launcher.sdk.entry.Starter;

import java.util.List;

import org.arii.support.InitLauncher;

public class AppStartActivity extends BaseActivity implements View.OnClickListener {

    private static final PLog Log = new PLog(AppStartActivity.class.getSimpleName());

    /**
     * Message code that StartThread sends to StartHandler once the resource copy has returned.
     */
    private static final int RESOURCE_FILE_COPY = 1;

    Button mStart = null;
    Button mLogin = null;

    /**
     * Snapshot of isLogin taken in onCreate; later branches call isLogin again instead of reading
     * this field.
     */
    boolean mIsLogin = false;

    /**
     * Created during construction on the main thread, so the no-arg Handler binds to the main
     * looper and handleMessage may change the layout even though the message comes from a worker
     * thread.
     */
    StartHandler mStartHandler = new StartHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InitLauncher.initialize(this);
        Starter.start(this);

        // intro 화면
        super.setContentView(R.layout.intro);


        // clientID 가 없을 경우엔 디바이스 아이디로 대체
        String cid = PuddingPreference.getClientId();
        // A null or empty stored client id is replaced by the device ID, and the value is written
        // back every start, so isLogin's client-id check can pass later.
        if (cid == null || "".equals(cid))
            cid = PuddingUtil.getDeviceID(getApplicationContext());
        PuddingPreference.setClientId(cid);

        mIsLogin = isLogin();
        PuddingPreference.setIsLogin(mIsLogin);

        // With the logout flag set, intent handling and all startup threads are skipped; clearing
        // the flag at the end sends the next launch through normal startup.
        if (PuddingSettings.isLogout()) {
            // 처음 들어 온 유저, 로그아웃 한 사람
            setContentView(R.layout.app_start_activity);
            mStart = (Button) findViewById(R.id.btn_first);
            mStart.setOnClickListener(this);

            mLogin = (Button) findViewById(R.id.btn_login);
            mLogin.setOnClickListener(this);

            PuddingSettings.setLogout(false);
        } else {

            sendLogMSG("APP_START");

            // app init 이 완료되지 않아도 바로 진행
            Thread appInitThread = new Thread(new AppInitThread());
            // App init runs concurrently with the rest of startup, and any exception inside it is
            // swallowed, so startup never waits for it or fails because of it.
            appInitThread.start();

            // When true, sendIntentProc has already started the next activity and finished this
            // one, so the rest of startup is skipped; onStart calls it again with the same intent.
            if (sendIntentProc(getIntent())) {
                // 외부 공유 처리됨
            } else {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Scans up to 100 running tasks; if a task based in this package has two or more
                // running activities, this activity finishes without starting anything else.
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo task : list) {
                    if (getPackageName().equals(task.baseActivity.getPackageName()) && task.numRunning >= 2) {
                        finish();
                        return;
                    }
                }

                // sd card 점검
                if (!PuddingUtil.isSDCardAvailable()) {
                    // Without an SD card a non-cancelable dialog is shown whose OK button exits
                    // the app, and the return keeps the login check and startup threads from
                    // starting.
                    new AlertDialog.Builder(AppStartActivity.this)
                            .setMessage(getString(R.string.common_cant_use_sdcard))
                            .setTitle(null)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            PuddingUtil.exitApplication(AppStartActivity.this);
                                        }
                                    }).setCancelable(false).create().show();
                    return;
                }

                if (isLogin()) {
                    // ProfileController is given a null handler, so no result of the validity
                    // check comes back to this activity.
                    Thread validUserThread = new Thread(new ValidUserCheckThread());
                    validUserThread.start();
                }

                // progressbar loading
                openProgressDialogUnlimit();
                Thread startThread = new Thread(new StartThread());
                startThread.start();

                // 갤러리 캐시 정리
                if (!PuddingPreference.isGalleryClear()) {
                    // The cleared flag is set only by GalleryDeleteThread, so on devices 700 wide
                    // or narrower it stays false and this check repeats on every start.
                    if (PuddingSettings.getDeviceWidth() > 700) {
                        Thread galleryThread = new Thread(new GalleryDeleteThread());
                        galleryThread.start();
                    }
                }

                // The toast shows once, because the flag is cleared right after it.
                if (PuddingPreference.isFirstApplicationStart()) {
                    MessageUtil.PhotoSNSToastLong(getApplicationContext(), getResources().getString(R.string.common_not_public_support));
                    PuddingPreference.setFirstApplicationStart(false);

                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // 외부 공유  구현
        if (sendIntentProc(getIntent())) {
            // 외부 공유 처리됨
        }
    }


    @Override
    public void onBackPressed() {

        // 뒤로가기 누르면 앱 종료
        PuddingUtil.exitApplication(this);
        // Back exits the whole app through PuddingUtil rather than only finishing this activity.
        Log.e("exitApplication");
    }

    /**
     * Returns false for any action other than ACTION_SEND. Otherwise it always finishes this
     * activity and returns true. Camera mode is 3 when the EXTRA_FROM_PUDDING_CAMERA extra is
     * present and 4 when it is absent. A missing popular id reads as 0, which picks the edit or
     * toast path.
     */
    private boolean sendIntentProc(Intent intent) {

        boolean sendProcResult = true;
        if (!Intent.ACTION_SEND.equals(intent.getAction()))
            return false;
        String sendPudding = intent.getStringExtra("EXTRA_FROM_PUDDING_CAMERA");
        long sendPuddingPopularId = intent.getLongExtra("EXTRA_FROM_PUDDING_CAMERA_POPULAR_ID", 0);
        if (sendPudding == null) {
            PuddingSettings.setCameraMode(4);
        } else {
            PuddingSettings.setCameraMode(3);
        }

        // When logged in, the upload service is started before the shared content is passed on.
        if (isLogin()) {
            Intent uploadService = new Intent(AppStartActivity.this, UploadService.class);
            startService(uploadService);

            // goIntent is the received intent object itself, not a copy, so setClass retargets it
            // and the shared extras carry over to the next activity.
            Intent goIntent = intent;
            if (sendPuddingPopularId != 0) {

                goIntent.setClass(AppStartActivity.this, TimeLineSideActivity.class);
                goIntent.putExtra("FROM", "SINGLE");
                goIntent.putExtra("PHOTO_ID", sendPuddingPopularId);
                goIntent.putExtra("EXTRA", "PUDDINGCAMERA");
            } else {
                goIntent.setClass(AppStartActivity.this, EditPhotoActivity.class);
                goIntent.putExtra("ENTERSERVICE", "photo");
            }


            // setFlags replaces any flags the incoming intent already carried.
            goIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(goIntent);
            finish();
        } else {
            if (sendPuddingPopularId != 0) {
                Intent goIntent = new Intent(getApplicationContext(),
                        PuddingCameraPopularActivity.class);
                goIntent.putExtra("EXTRA", "PUDDINGCAMERA");

                goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goIntent);
            } else {

                MessageUtil.PhotoSNSToastLong(getApplicationContext(), getString(R.string.externel_share_not_login_msg));

            }

            finish();
        }

        return sendProcResult;
    }

    /**
     * Posts to a Handler on the calling thread's looper; it is called from StartHandler on the
     * main thread, so the timeline starts after the current message ends. This activity is not
     * finished here.
     */
    private void goTimeLine() {
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                PuddingSettings.onKpns();

                // rate app
                final int appRateMode = PuddingAppRate.getCurrentAppRateMode();
                Log.d("APP_RATE", "appRateMode=>" + appRateMode);
                // The count only grows in modes 1 and 3; for example, a count of 2 is written back
                // as 3.
                if (appRateMode == 1 || appRateMode == 3) {
                    final int rankShowCount = PuddingAppRate.getCurrentAppRankCount();
                    Log.d("APP_RATE", "rankShowCount=>" + rankShowCount);
                    PuddingAppRate.setCurrentAppRateCount(rankShowCount + 1);
                }

                Intent intent = new Intent(
                        getApplicationContext(), TimeLineActivity.class);
                intent.putExtra("FROM_APPSTARTACTIVITY", true);
                startActivity(intent);


            }
        });
    }

    private boolean isLogin() {
        // True only when the token, user id and client id are all non-null and non-empty; each
        // getter is read twice.
        if (PuddingPreference.getUserToken() != null
                && !PuddingPreference.getUserToken().equals("")
                && PuddingPreference.getUserId() != null
                && !PuddingPreference.getUserId().equals("")
                && PuddingPreference.getClientId() != null
                && !PuddingPreference.getClientId().equals(""))
            return true;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {


        int id = v.getId();

        Log.d("onClick:" + id);

        // Only the two start-screen buttons are handled; both open the next screen without
        // finishing this activity.
        switch (id) {
            case R.id.btn_first:

                // 신규유저
                Intent intent = new Intent(getApplicationContext(), NewhereActivity.class);
                startActivity(intent);

                break;

            case R.id.btn_login:

                // 기존유저
                Intent intent2 = new Intent(getApplicationContext(), LoginNativeActivity.class);
                startActivity(intent2);


                break;


        }


    }


    /**
     * Runs on a worker thread; the message is sent only after htmlAndImageFileCopy returns, so the
     * progress dialog lasts as long as the copy.
     */
    public class StartThread implements Runnable {

        @Override
        public void run() {

            // startup 관련 설정
            PuddingSettings.htmlAndImageFileCopy(getApplicationContext());

            // 다음 화면으로 이동을 위해서
            Message msg = mStartHandler.obtainMessage();
            msg.what = RESOURCE_FILE_COPY;
            mStartHandler.sendMessage(msg);


        }

    }

    public class ValidUserCheckThread implements Runnable {
        @Override
        public void run() {
            validCheck();
        }
    }

    /**
     * Runs on whatever thread calls it, here the ValidUserCheckThread worker.
     */
    public void validCheck() {
        ProfileController mProfileController = new ProfileController(null);
        mProfileController.getValid();
    }

    /**
     * Prunes old autocomplete entries, retries a one-time import of atList.at into the database,
     * then fetches app init info and stores it. The catch at the end swallows any exception, so a
     * failing step silently skips all later steps.
     */
    public class AppInitThread implements Runnable {

        @Override
        public void run() {
            try {
                AutoCompleteService autoCompleteService = new AutoCompleteService(getApplicationContext());
                autoCompleteService.deleteOldAt();
                autoCompleteService.deleteOldHash();

                if (!PuddingPreference.isAutoAtTokenSuccess()) {
                    Log.d("auto", "dbLoad화");
                    String atFilePath = PuddingSettings.CACHE_ROOT_DIR + "/atList.at";
                    List<String> list = FileUtil.getContentFromFile(atFilePath);
                    if (list != null && list.size() > 0) Log.d("auto", "" + list);
                    // 파일의 데이터를 DB에 넣기
                    AutoCompleteService at = new AutoCompleteService(getApplicationContext());
                    boolean result = at.insertAtFromFile(list);
                    // On failure the flag stays false and the file is kept, so the import is
                    // retried on the next start.
                    if (result) {
                        //성공 시
                        PuddingPreference.setAutoAtTokenSuccess(true);
                        FileUtil.deleteFile(atFilePath);

                    }

                }

                // App Init
                PuddingAppInit data = PuddingAppInitApi.getAppInitInfo(getApplicationContext());

                PuddingSettings.setPuddingAppInitInfo(data); // 가져온 data set

            } catch (Exception e) {}
        }

    }

    /**
     * Bound to the main looper through mStartHandler, so the layout changes here run on the UI
     * thread; unknown message codes are ignored.
     */
    public class StartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // resource file copy 된 파일이 있으면..
                case RESOURCE_FILE_COPY:

                    // 로그인 여부 확인.
                    // 로그인했으면 타임라인으로 넘김
                    if (isLogin()) {
                        goTimeLine();
                    } else {
                        // 아니면 최초 로그인 화면
                        setContentView(R.layout.app_start_activity);
                        mStart = (Button) findViewById(R.id.btn_first);
                        mStart.setOnClickListener(AppStartActivity.this);

                        mLogin = (Button) findViewById(R.id.btn_login);
                        mLogin.setOnClickListener(AppStartActivity.this);
                    }

                    // The progress dialog opened in onCreate is closed on both paths.
                    closeProgressDialog();
                    break;
                default:
                    break;
            }

        }
    }

    public class GalleryDeleteThread implements Runnable {

        @Override
        public void run() {
            String cachePath = PuddingSettings.getImageCacheDir();
            // The cache directory is deleted before the flag is set, so if deletion does not
            // return, the cleanup is tried again on the next start.
            FileUtil.deleteDir(cachePath);
            PuddingPreference.setGalleryClear(true);
        }

    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy");

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing on this screen.
        return false;
    }
}
