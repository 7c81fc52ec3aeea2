package com.eltarix.pudding.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.R;

public class PuddingAppRate {

    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    // 해당 정보는 어플에 정확히 맞춰서 넣어주셔야 합니다. !!!!!!!!!!!!!!!!!!!!!!
    // 사용자가 별점주기를 선택하면 아래 정보에 따라 마켓으로 이동된다.
    public static final String GOOGLE_PLAY_PACKAGE_NAME = ""; //구글플레이 패키지 명. ex) com.eltarix.pudding.example
    /**
     * goTSotre receives this value. If it is empty, goTSotre returns false and marketSelection
     * falls back to Google Play.
     */
    public static final String TSTORE_PRODUCT_NUM = "<TSTORE_PRODUCT_ID>"; //티스토어 제품번호 ('0'포함)
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!


    private static final int FIRST_COUNT = 5; // 해당 횟수이상 실행한 유저에게 별점 유도창을 띄운다.
    /**
     * After "later", the count is reset to 0, so the dialog needs 10 more counted runs instead of
     * 5.
     */
    private static final int RETRY_COUNT = 10; // '나중에'를 선택한 사용자에게 다시 별점창을 띄울 시점을 결정한다.

    // RATE MODE
    public static final int APP_RATE_MODE_INIT = 1; // default
    public static final int APP_RATE_MODE_RATE = 2; // 2,4 값이면, 별점창을 더이상 표시하지 않는다.
    public static final int APP_RATE_MODE_LATER = 3;
    public static final int APP_RATE_MODE_NORATE = 4;

    /**
     * Stored just before the dialog appears. It is not 2, 3 or 4, so if the app closes without a
     * button press, the next check treats it like INIT.
     */
    public static final int APP_RATE_MODE_DIALOG_SHOW = 5;


    /**
     * This shadows android.util.Log inside the class. Every call goes through PLog and obeys its
     * level flags.
     */
    private static final PLog Log = new PLog("PuddingAppRate");

    //로컬 DB에 현재 별점 창의 진행도(RATE MODE)를 저장한다.
    public static void setCurrentAppRateMode(int mode) {
        Log.d("APP_RATE", "rateMode after=>" + mode);
        PuddingPreference.setCurrentAppRateMode(mode);
    }

    //로컬 DB에 현재 별점 창의 진행도를 읽어온다. 창을 보여줘도 되는 상태인지 판단하는데 쓰인다.
    public static int getCurrentAppRateMode() {
        return PuddingPreference.getCurrentAppRateMode();
    }

    //로컬 DB에 현재 실행 횟수 값을 저장한다. 창을 보여줘도 되는 상태인지 판단하는데 쓰인다.
    public static void setCurrentAppRateCount(int count) {
        Log.d("APP_RATE", "rateShowCount after=>" + count);
        PuddingPreference.setCurrentAppRateShowCount(count);
    }

    //로컬 DB에 현재 실행 횟수 값을 읽어온다.
    public static int getCurrentAppRankCount() {
        return PuddingPreference.getCurrentAppRateShowCount();
    }

    //창을 보여줘도 되는 상태인지 판단하고 그것에 맞는 별점창을 띄운다.
    public static void showAppRankDialog(Context context) {

        final Context aContext = context;
        int currentCount = getCurrentAppRankCount();
        int currentRateMode = getCurrentAppRateMode();

        //이미 별점을 주었거나 거부한 경우 표시하지 않는다.
        if (currentRateMode == APP_RATE_MODE_RATE || currentRateMode == APP_RATE_MODE_NORATE)
            return;

        // The dialog shows when count >= 5 and, if the last answer was "later", count >= 10. For
        // example, mode 3 with count 7 stays hidden, while mode 1 or 5 with count 5 shows.
        if (currentCount >= FIRST_COUNT
                && (currentRateMode != APP_RATE_MODE_LATER || currentCount >= RETRY_COUNT)) {
            //다이얼로그가 왜 표시됬는지 명확하게 확인하기 위한 모드
            setCurrentAppRateMode(APP_RATE_MODE_DIALOG_SHOW);

            // The mode is already saved as 5 before the layout is inflated, so a failure below
            // leaves it at 5.
            final Dialog dialog = new Dialog(aContext);
            dialog.setContentView(R.layout.vertical_button_dialog);
            dialog.setTitle(aContext.getString(R.string.app_rate_title));
            TextView tMessage = (TextView) dialog.findViewById(R.id.tv_message);
            tMessage.setText(aContext.getString(R.string.app_rate_message));

            Button positiveButton = (Button) dialog.findViewById(R.id.bt_positive);
            Button neutralButton = (Button) dialog.findViewById(R.id.bt_netural);
            Button negativeButton = (Button) dialog.findViewById(R.id.bt_negative);

            positiveButton.setText(R.string.app_rate_go);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The mode and count are stored before leaving for a market, so coming back
                    // never shows the dialog again.
                    setCurrentAppRateMode(APP_RATE_MODE_RATE);
                    setCurrentAppRateCount(0);
                    // 사용자가 별점주기를 선택한 경우 => 마켓으로 이동
                    String telKind = PuddingUtil.getTelecomName(aContext);
                    // telKind is checked for null before equals. Only the exact lowercase "skt"
                    // gets the market picker; everything else goes straight to Google Play.
                    if (telKind != null && telKind.equals("skt")) {
                        // SKT 일경우
                        marketSelection(aContext);
                    } else {
                        goGooglePlay(aContext, aContext.getPackageName());
                    }
                    dialog.dismiss();
                }
            });

            neutralButton.setText(R.string.app_rate_later);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //사용자가 나중에 별점 주기를 선택한 경우 => RETRY_COUNT 횟수 지나면 다시 표시한다.
                    setCurrentAppRateMode(APP_RATE_MODE_LATER);
                    setCurrentAppRateCount(0);
                    dialog.dismiss();

                }
            });

            negativeButton.setText(R.string.app_rate_no);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //사용자가 별주기 하지 싫은 경우 => 다시 표시하지 않는다.
                    setCurrentAppRateMode(APP_RATE_MODE_NORATE);
                    setCurrentAppRateCount(0);
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private static void marketSelection(Context context) {
        // SKT 일경우
        final Context aContext = context;
        final String[] items = new String[]{"Google play" , "TStore"};
        AlertDialog.Builder builder = new AlertDialog.Builder(aContext);
        builder.setTitle("Market");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of the items array, so reordering the array means
                // changing these branches.
                if(which == 0) {
                    //google play
                    goGooglePlay(aContext, aContext.getPackageName());
                } else if(which == 1) {
                    //TStore
                    if(goTSotre(aContext, TSTORE_PRODUCT_NUM) == false) {
                        //TStore 애플리케이션이 없을경우 google play
                        goGooglePlay(aContext, aContext.getPackageName());
                    }
                } else {
                    //google play
                    goGooglePlay(aContext, aContext.getPackageName());
                }
            }
        });
        AlertDialog a = builder.create();
        a.show();
    }

    /**
     * Returns false without starting anything when the id is empty, there is no PackageManager, or
     * the store app is missing. Returns true once startActivity is called.
     */
    public static boolean goTSotre(Context context, String aPid) {
        PackageManager pm = context.getPackageManager();
        String strAppID = null;
        if (aPid == null || aPid.length() == 0) {
            return false;
        }
        strAppID = aPid.trim();

        if (pm == null) {

            return false;
        }

        // com.skt.skaf.A000Z00040 은 TStore 패키지명으로 변경되면 안됨.
        Intent intent = pm.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
        if (intent == null) {
            return false;
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
            intent.setAction("COLLAB_ACTION");

            // The id is trimmed first. For example, " 12345 " becomes "PRODUCT_VIEW/12345/0".
            String aData = "PRODUCT_VIEW/" + strAppID + "/0";
            // The extra is put as a byte array in the default charset, not as a String.
            intent.putExtra("com.skt.skaf.COL.URI", (new String(aData.getBytes())).getBytes());
            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); // MODULE ID

            context.startActivity(intent);

            return true;
        }
    }

    public static boolean goGooglePlay(Context context, String packageName) {
        final String marketUrl = "market://details?id=" + packageName;

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            return false;
        }

        return true;
    }

}
