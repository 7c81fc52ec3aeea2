/*
 * Static helpers that build and show the app's alert, confirm, exit and consent dialogs, open and
 * close the soft keyboard, attach a full-screen overlay layout, and post a new-feed notification.
 * Every dialog that sets sKeyListener swallows a held-down Search key. Some builders store their
 * dialog in the shared static dialog field and first cancel any tracked dialog still showing, so
 * at most one tracked dialog is visible at a time. clear and IsShow act on that field alone. Most
 * builders wrap creation in try/catch and only print the exception, so a failure while building or
 * showing leaves no dialog rather than crashing the caller.
 */
package com.eltarix.pudding.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MessageUtil
{
    /**
     * Shared key handler for the dialogs below. Returning true consumes the event, so only a
     * repeated Search key-down (repeat count above zero) is swallowed. A first press and every
     * other key fall through to the dialog's default handling.
     */
    public static DialogInterface.OnKeyListener sKeyListener = new DialogInterface.OnKeyListener()
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            return event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                    && event.getRepeatCount() > 0;
        }
    };

    /**
     * Overlay attached by ProgressDialogShow; it is null when none is attached, and
     * ProgressDialogDismiss resets it to null.
     */
    public static RelativeLayout s_progress = null;

    public static void PhotoSNSToastShort(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void PhotoSNSToastLong(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Untracked single-button alert. The button label is a literal string rather than the
     * common_ok resource, and tapping it only dismisses the dialog.
     */
    public static void AlertShow(Context ctx, String msg)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setOnKeyListener(sKeyListener)
                    .setIcon(R.drawable.popup_icon1)
                    .setTitle(R.string.common_alert)
                    .setMessage(msg)
                    .setNegativeButton("확인", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same alert as above, but the OK button runs the caller's listener. The dialog is not stored
     * in the dialog field, so IsShow and clear never see it.
     */
    public static void AlertShow(Context ctx, String msg, DialogInterface.OnClickListener listener)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(R.string.common_alert)
                    .setOnKeyListener(sKeyListener)
                    .setIcon(R.drawable.popup_icon1)
                    .setMessage(msg)
                    .setNegativeButton(R.string.common_ok, listener).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overload of the previous method where msg is a string resource id, passed to
     * setMessage(int).
     */
    public static void AlertShow(Context ctx, int msg, DialogInterface.OnClickListener listener)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon1)
                    .setTitle(R.string.common_alert)
                    .setOnKeyListener(sKeyListener)
                    .setMessage(msg)
                    .setNegativeButton(R.string.common_ok, listener).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Last dialog shown by the tracked builders: the four-string AlertShow, both AlertShowYes, the
     * three-argument AlertShowYesNo and AlertShowCancel. IsShow reads it and clear cancels it.
     */
    private static Dialog dialog = null;

    /**
     * The setPositiveButton argument labels the negative-role button, which dismisses the dialog.
     * The setNegativeButton argument labels the positive-role button, whose handler does nothing
     * beyond the platform's own dismissal after a button click.
     */
    public static void AlertShow(Context ctx, String msg, String setNegativeButton, String setPositiveButton)
    {
        try
        {
            // Cancel any tracked dialog that is still visible before replacing the reference, so
            // tracked dialogs never stack.
            if(dialog != null)
            {
                if(dialog.isShowing())
                {
                    dialog.cancel();
                }
            }

            dialog = new AlertDialog.Builder(ctx)
                    .setIcon(R.drawable.popup_icon1)
                    .setCancelable(false)
                    .setOnKeyListener(sKeyListener)
                    .setTitle(R.string.common_alert)
                    .setMessage(msg)
                    .setNegativeButton(setPositiveButton, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(setNegativeButton, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    })
                    .show();
        }
        catch (Exception e)
        {
            // If show() threw, dialog still holds the previous, already cancelled dialog or null.
            // Dismissing null throws and is caught here, and the field is then cleared either way.
            try
            {
                dialog.dismiss();
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            dialog = null;
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to exit the app. The positive button sets PuddingSettings.mIsClose and calls
     * PuddingUtil.exitApplication, but only when isFinish is true; the negative button clears
     * mIsClose. The dialog stays cancelable, so Back closes it and leaves mIsClose unchanged. The
     * method returns false in every case, because show() does not wait for an answer.
     */
    public static boolean showAppExitConfrim(Context context, final boolean isFinish)
    {
        try
        {
            // Throws ClassCastException when context is not an Activity; the catch below then
            // skips the dialog entirely.
            final Activity activity = (Activity) context;
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.app_exit_title))
                    .setMessage(context.getResources().getString(R.string.app_exit_msg))
                    .setPositiveButton(context.getResources().getString(R.string.app_exit_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            if (isFinish)
                            {
                                PuddingSettings.mIsClose = true;
                                PuddingUtil.exitApplication(activity);
                            }
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.app_exit_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            PuddingSettings.mIsClose = false;
                        }
                    })
                    .show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tracked OK-only prompt with the popup_icon2 icon and no title; Yes receives the click.
     */
    public static void AlertShowYes(Context ctx, String msg, DialogInterface.OnClickListener Yes)
    {
        try
        {
            if(dialog != null)
            {
                if(dialog.isShowing())
                {
                    dialog.cancel();
                }
            }

            dialog = new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_ok, Yes)
                    .show();
        }
        catch (Exception e)
        {
            // Only a non-null reference is dismissed before the field is cleared.
            if(dialog != null)
            {
                dialog.dismiss();
            }
            dialog = null;
            e.printStackTrace();
        }
    }

    /**
     * Same as the previous AlertShowYes, with a title supplied by the caller.
     */
    public static void AlertShowYes(Context ctx, String title, String msg, DialogInterface.OnClickListener Yes)
    {
        try
        {
            if(dialog != null)
            {
                if(dialog.isShowing())
                {
                    dialog.cancel();
                }
            }

            dialog = new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_ok, Yes)
                    .show();
        }
        catch (Exception e)
        {
            if(dialog != null)
            {
                dialog.dismiss();
            }
            dialog = null;
            e.printStackTrace();
        }
    }

    /**
     * The only tracked AlertShowYesNo overload. Cancel just dismisses the dialog, and a failure is
     * also logged under the tag dial.
     */
    public static void AlertShowYesNo(Context ctx, String msg, DialogInterface.OnClickListener Yes)
    {
        try
        {
            if(dialog != null)
            {
                if(dialog.isShowing())
                {
                    dialog.cancel();
                }
            }
            dialog = new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_ok, Yes)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            Log.e("dial", e.getMessage(), e);
            if(dialog != null)
            {
                dialog.dismiss();
            }
            dialog = null;
            e.printStackTrace();
        }
    }

    /**
     * Untracked OK/Cancel confirm that takes a title string and a message resource id.
     */
    public static void AlertShowYesNo(Context ctx, final String _title, int msg, DialogInterface.OnClickListener Yes)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setTitle(_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_ok, Yes)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The positive button uses the caller's label y and runs Yes; the negative button uses
     * common_cancel and only dismisses.
     */
    public static void AlertShowYesNo(Context ctx, String msg, String y, DialogInterface.OnClickListener Yes)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setMessage(msg)
                    .setPositiveButton(y, Yes)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both labels come from the caller, but only the positive button runs caller code.
     */
    public static void AlertShowYesNo(Context ctx, String msg, String yes, String no, DialogInterface.OnClickListener Yes)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setMessage(msg)
                    .setPositiveButton(yes, Yes)
                    .setNegativeButton(no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as the title and message-id overload above, always with the popup_icon2 icon.
     */
    public static void AlertShowYesNo(Context ctx, int titleImg, String _title, int msg, DialogInterface.OnClickListener Yes)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setTitle(_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.common_ok, Yes)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons run caller listeners, so either answer can be handled; the dialog is not stored
     * in the dialog field.
     */
    public static void AlertShowYesNo(Context ctx, String msg, String Syes, String SNo, DialogInterface.OnClickListener Yes, DialogInterface.OnClickListener No)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setMessage(msg)
                    .setPositiveButton(Syes, Yes)
                    .setNegativeButton(SNo, No).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Titled variant of the previous overload.
     */
    public static void AlertShowYesNo(Context ctx, String _title, String msg, String Syes, String SNo, DialogInterface.OnClickListener Yes, DialogInterface.OnClickListener No)
    {
        try
        {
            new AlertDialog.Builder(ctx)
                    .setOnKeyListener(sKeyListener)
                    .setCancelable(false)
                    .setIcon(R.drawable.popup_icon2)
                    .setTitle(_title)
                    .setMessage(msg)
                    .setPositiveButton(Syes, Yes)
                    .setNegativeButton(SNo, No).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the allowed-provider list from secure settings and returns true only when it contains
     * both gps and network. Otherwise it shows a prompt whose OK opens the location source
     * settings screen, and returns false at once. For example, a list holding only gps fails the
     * network check and yields the prompt and false.
     */
    public static boolean chkGpsService(Context context)
    {
        String gs = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // Copied into a final local so the anonymous click handler can reach it.
        final Context aContext = context;

        if (gs.indexOf("gps", 0) < 0 || gs.indexOf("network", 0) < 0)
        {
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
            gsDialog.setCancelable(false);
            gsDialog.setIcon(R.drawable.popup_icon1);
            gsDialog.setMessage(context.getString(R.string.mylocation_detect_gps));
            gsDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    aContext.startActivity(intent);
                }
            });
            gsDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    return;
                }
            }).create().show();
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * Shows the location consent prompt while the stored flag is false, and the caller's handlers
     * decide what OK and Cancel do. Because show() returns immediately, the return value is the
     * flag as stored before the user answers. A consent given in this prompt therefore reaches the
     * caller only through the Yes handler.
     */
    public static boolean chkAgreeLocationInfo(Context context, DialogInterface.OnClickListener Yes, DialogInterface.OnClickListener No)
    {
        if (!PuddingPreference.getAgreeLocationInfo())
        {
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
            gsDialog.setCancelable(false);
            gsDialog.setIcon(R.drawable.popup_icon1);
            gsDialog.setMessage(context.getString(R.string.agree_location_info));
            gsDialog.setPositiveButton(R.string.common_ok, Yes);
            gsDialog.setNegativeButton(R.string.common_cancel, No).create().show();
        }

        return PuddingPreference.getAgreeLocationInfo();
    }

    /**
     * Shows a non-cancelable notice, whose OK runs Yes, whenever the external storage state is
     * anything other than mounted, read-only included. Nothing is shown when storage is mounted.
     */
    public static void chkSDcardInfo(Context context, DialogInterface.OnClickListener Yes)
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
            gsDialog.setCancelable(false);
            gsDialog.setIcon(R.drawable.popup_icon1);
            gsDialog.setMessage(context.getString(R.string.common_cant_use_sdcard));
            gsDialog.setPositiveButton(R.string.common_ok, Yes).create().show();
        }
    }

    /**
     * Same consent prompt, but OK itself stores consent with setAgreeLocationInfo(true) and Cancel
     * leaves the flag false. The value is read again before any tap, so a call that shows the
     * prompt returns false.
     */
    public static boolean chkAgreeLocationInfo(Context context)
    {
        if (!PuddingPreference.getAgreeLocationInfo())
        {
            AlertDialog.Builder gsDialog = new AlertDialog.Builder(context);
            gsDialog.setCancelable(false);
            gsDialog.setIcon(R.drawable.popup_icon1);
            gsDialog.setMessage(context.getString(R.string.agree_location_info));
            gsDialog.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    PuddingPreference.setAgreeLocationInfo(true);
                }
            });
            gsDialog.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    return;
                }
            }).create().show();
        }
        return PuddingPreference.getAgreeLocationInfo();
    }

    /**
     * Cancels and forgets the tracked dialog, then asks the VM to run garbage collection. Dialogs
     * from untracked builders stay open.
     */
    public static void clear()
    {
        if(dialog!=null)
        {
            dialog.cancel();
            dialog=null;
        }
        System.gc();
    }

    /**
     * True only while the tracked dialog exists and is showing; dialogs from untracked builders
     * never count.
     */
    public static boolean IsShow()
    {
        boolean is_show = false;
        if(dialog!=null)
        {
            if(dialog.isShowing())
            {
                is_show = true;
            }
        }
        return is_show;
    }

    /**
     * OK dismisses the dialog and then finishes the Activity it was built on. ctx must therefore
     * be an Activity, or the cast fails inside the click handler, outside this try.
     */
    public static void AlertShow2(Context ctx, String msg)
    {
        try
        {
            new AlertDialog.Builder(ctx).setIcon(R.drawable.popup_icon1)
                    .setCancelable(false)
                    .setOnKeyListener(sKeyListener)
                    .setTitle(R.string.common_alert)
                    .setMessage(msg)
                    .setNegativeButton(R.string.common_ok,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    ((Activity) ctx).finish();
                                }
                            }).show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tracked alert that stays cancelable, so Back can close it without running the listener.
     */
    public static final void AlertShowCancel(Context ctx, String msg, final DialogInterface.OnClickListener listener)
    {
        if( dialog != null )
        {
            if( dialog.isShowing())
            {
                dialog.cancel();
            }
        }

        try
        {
            dialog = new AlertDialog.Builder(ctx)
                    .setTitle(R.string.common_alert)
                    .setOnKeyListener(sKeyListener)
                    .setIcon(R.drawable.popup_icon1)
                    .setMessage(msg)
                    .setNegativeButton(R.string.common_ok, listener)
                    .show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds, but does not show, a horizontal progress dialog with a range of 0 to 100; the caller
     * shows it and updates its progress. It returns null if construction throws. The local dialog
     * shadows the static field, so this dialog is never tracked.
     */
    public static ProgressDialog ProgressBadgeDownload(Context context, String message) {
        ProgressDialog dialog = null;

        try
        {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            dialog = null;
        }

        return dialog;
    }

    /**
     * Adds an empty RelativeLayout that fills the window on top of the Activity's content. Any
     * previous overlay is dismissed first, so s_progress refers to at most one.
     */
    public static void ProgressDialogShow(Activity obj)
    {
        if(s_progress != null)
            ProgressDialogDismiss();
        try
        {
            s_progress = new RelativeLayout(obj);
            s_progress.setGravity(Gravity.CENTER);
            obj.addContentView(s_progress, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes the overlay's children and clears s_progress in finally, so the reference is reset
     * even if removal throws.
     */
    public static void ProgressDialogDismiss()
    {
        if(s_progress != null)
        {
            try
            {
                s_progress.removeAllViews();
                s_progress.removeAllViewsInLayout();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                s_progress = null;
            }
        }
    }

    /**
     * Hides the soft keyboard through the token of the window that holds et; flag 0 sets no hide
     * conditions.
     */
    public static void HideKeyboard(Activity obj, EditText et) {
        InputMethodManager mgr = (InputMethodManager)obj.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * Forces the soft keyboard open for et after 100 ms on a new Timer thread, so the request is
     * made after this call returns rather than during it.
     */
    public static void ShowKeyboard(Activity obj, EditText et) {
        final Activity o = obj;
        final EditText e = et;
        TimerTask myTask = new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager mgr = (InputMethodManager)o.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(e, InputMethodManager.SHOW_FORCED);
            }
        };
        Timer timerObj = new Timer();
        timerObj.schedule(myTask, 100);
    }

    /**
     * Immediate, implicit show request, unlike the forced, delayed request in ShowKeyboard.
     */
    public static void ShowKeyboard2(Activity obj, EditText et) {
        InputMethodManager mgr = (InputMethodManager)obj.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Posts a notification under id type, showing the app name as its title and content as its
     * ticker and body; opening it starts TimeLineActivity.
     */
    public static void sendNotiNewFeed(Context context, int type, String title, String content) {
        String contentTitle;
        String notiContentText;
        Notification notification;
        int iconResourceID = context.getApplicationInfo().icon;

        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Context appContext = context.getApplicationContext();
        // Cancelling first and reusing type as the notification id keeps at most one entry per
        // type.
        notiManager.cancel(type);

        Intent intent = new Intent(context.getApplicationContext(), TimeLineActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
        // updated with this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentTitle = context.getString(R.string.app_name);
        notiContentText = content;
        notification = new Notification(iconResourceID, content, System.currentTimeMillis());
        notification.setLatestEventInfo(appContext, contentTitle, notiContentText, contentIntent);
        // DEFAULT_ALL applies the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        notiManager.notify(type, notification);
    }
}
