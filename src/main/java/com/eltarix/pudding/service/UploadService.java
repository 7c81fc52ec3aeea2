/*
 * Runs a background queue of photo uploads whose jobs arrive through the binder stub, or through
 * broadcasts that the receiver reposts to asyncProcessHandler and forwards to the same stub. Jobs
 * are kept in mUploadFiles and mirrored to FileUploadDBService. A Runnable on progressHandler
 * checks every 80 ms and, while currentUploadDataKey is -1, hands FileUploader the head of
 * uploadQue or else a job rebuilt from the head of retryStack. FileUploader answers on
 * uploadResponseHandler, which clears the busy key, updates the map, database and retry list,
 * tells the first registered callback and drives the status-bar notification. onCreate must run
 * before any command, since it builds the queues, handlers and database connection.
 */
package com.eltarix.pudding.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.api.PuddingUploadApi;
import com.eltarix.pudding.data.FileData;
import com.eltarix.pudding.data.UploadData;
import com.eltarix.pudding.data.UploadMode;
import com.eltarix.pudding.db.FileUploadDBService;
import com.eltarix.pudding.net.FileUploader;
import com.eltarix.pudding.util.PLog;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Started to run the polling loop (each start command schedules it) and bound to hand out mBinder;
 * the two paths share the static maps and the instance queues, so a binder call can change a queue
 * the loop is about to read.
 */
public class UploadService extends Service
{
    /**
     * Broadcast actions; the receiver registered in onCreate filters on ADD_UPLOAD_META,
     * ADD_UPLOAD_FILE, DELETE_UPLOAD_FILE, CANCEL_UPLOAD_FILE and SERVICE_STOP_ACTION, and
     * onReceive picks its branch by comparing the intent action with these strings.
     */
    public static final String ADD_UPLOAD_META        = "com.eltarix.pudding.service.action.addmeta";
    public static final String ADD_UPLOAD_FILE        = "com.eltarix.pudding.service.action.addfile";
    public static final String DELETE_UPLOAD_FILE     = "com.eltarix.pudding.service.action.deletefile";
    public static final String RETRY_UPLOAD_FILE      = "com.eltarix.pudding.service.action.retryfile";
    public static final String CANCEL_UPLOAD_FILE     = "com.eltarix.pudding.service.action.cancelfile";
    public static final String SERVICE_STOP_ACTION    = "com.eltarix.pudding.service.action.stop";
    public static final String DUMP_FILE_PATH         = "dump_object.dmp";

    /**
     * EXTRA_FILE_DATA carries a Parcelable FileData for ADD_UPLOAD_META and ADD_UPLOAD_FILE;
     * EXTRA_FILE_KEY carries the long key for DELETE_UPLOAD_FILE and CANCEL_UPLOAD_FILE, read with
     * a default of -1 so a missing extra is ignored.
     */
    public static final String EXTRA_FILE_DATA        = "FILEDATA";
    public static final String EXTRA_FILE_KEY         = "FILEKEY";

    /**
     * One ID is shared by every status notification, so each notify() call replaces whatever is
     * showing and hideNotification removes it whichever builder made it.
     */
    private static final int   NOTIFICATION_ID        = 0x1020;

    /**
     * Every known upload job keyed by its file key; addUploadData and removeUploadData keep it in
     * step with the database. It is static, so it outlives one service instance, which is why
     * onCreate and onDestroy both clear it before use.
     */
    private static final HashMap<Long, FileData> mUploadFiles = new HashMap<Long, FileData>();
    /**
     * Holds jobs whose metadata arrived while their own image was still being uploaded; the
     * MODE_FILE_UPLOAD response takes the entry out and passes it to addFile so the metadata
     * upload is queued.
     */
    static final HashMap<Long, FileData> readyFiles = new HashMap<Long, FileData>();
    
    /**
     * lockObj is taken around changes to uploadQue, mUploadFiles and retryStack in the binder
     * methods and the error path; readyLockObj is taken around changes to readyFiles.
     */
    static final Object lockObj = new Object();
    static final Object readyLockObj = new Object();

    /**
     * Pending jobs in run order: addFile appends with offer, retry jumps the line with addFirst
     * and the loop takes the head with poll. Null before onCreate and after onDestroy.
     */
    LinkedList<UploadData>     uploadQue          = null;
    /**
     * Keys of jobs to run again once uploadQue is empty. onCreate fills it with every key restored
     * from the database and the error handler appends flagged failures; the loop reads only the
     * first element and leaves it in place until completion, an error or removeRetryHead takes it
     * out.
     */
    LinkedList<Long>           retryStack         = null;

    private NotificationManager mNotificationManager;
    private AppWidgetManager appWidgetManager;
    private RemoteViews        mStatusView;
    /**
     * Thumbnail decoded for the notification's custom view; it is recycled before a new one is
     * decoded and again in viewResourceClear and onDestroy, so at most one such bitmap is held.
     */
    private Bitmap             notifyStatusImage;

    /**
     * Created in onCreate on the service's main thread, so a Runnable posted here runs after the
     * message now being handled; the receiver and the response handler use it to run binder calls
     * and notification updates one after another.
     */
    private Handler            asyncProcessHandler = null;

    /**
     * Gate for runUploadProcess: while false a tick does nothing and does not post itself again,
     * which ends the loop until handleCommand sets it back to true.
     */
    boolean                    isRunProcess       = false;
    /**
     * The job last handed to uploaderProc; the progress, complete and MODE_FILE_UPLOAD branches
     * read its key or FileData, and the latter two set it back to null.
     */
    UploadData                 currentUploadData  = null;
    Handler                    progressHandler;

    /**
     * Client callbacks registered through mBinder; fileModeChanged and fileProgressChanged call
     * only the item at index 0 of each broadcast.
     */
    final RemoteCallbackList<IProgressCallback> mCallbacks = new RemoteCallbackList<IProgressCallback>();
    /**
     * Set to -1 when uploadProcess starts a job and to 0 on an error; the progress branch shows
     * the first notification only when progress 5 arrives while it is -1.
     */
    int                         beginProcessMode = 0;

    /**
     * Volatile because binder threads write it while handlers on the main thread read it. While
     * false, mode and progress changes still update the map and database but no callback is sent.
     */
    private volatile boolean        isAcitivyBind = false;
    int                             currentUploadMode  = 0;
    private FileUploader            uploaderProc;
    /**
     * Key of the job in flight, or -1 when idle; the loop starts a new job only at -1.
     * uploadProcess sets it, and clear, the error branch, the complete branch and the
     * MODE_FILE_UPLOAD branch reset it.
     */
    long                            currentUploadDataKey = -1;
    /**
     * Opened in onCreate and closed and nulled in onDestroy; the add, remove and mode helpers
     * write through to it, so saved jobs are found again by the next onCreate.
     */
    private FileUploadDBService     mDBService;
    

    /**
     * AIDL stub handed to clients in onBind; the service also calls these same methods directly
     * from its handlers and receiver, so each method can run on a binder thread or on the main
     * thread.
     */
    final iUploadServiceBind.Stub mBinder = new iUploadServiceBind.Stub()
    {
        // A null callback is not registered, yet the client is still marked bound, so later
        // changes try to reach mCallbacks item 0.
        public void registerCallback(IProgressCallback cb)
        {
            PLog.getInstance().e("UPload Regist Callback !!!!");

            if (cb != null)
            {
                mCallbacks.register(cb);
            }
            isAcitivyBind = true;
        }

        // Marks the service unbound as soon as any one callback is removed, whatever others remain
        // registered.
        public void unregisterCallback(IProgressCallback cb)
        {
            PLog.getInstance().e("UPload UnRegist Callback !!!!");

            if (cb != null)
            {
                mCallbacks.unregister(cb);
            }
            isAcitivyBind = false;
        }


        // Cancels the upload in progress, frees the busy key and empties uploadQue and both static
        // maps in one locked block; retryStack and the database rows are left as they are.
        @Override
        public void clear() throws RemoteException
        {
            synchronized (lockObj)
            {
                if (uploaderProc != null)
                {
                    uploaderProc.Cancel();
                }

                // Reset after cancelling so the next tick of runUploadProcess may start a job as
                // soon as new work is queued.
                currentUploadDataKey = -1;

                uploadQue.clear();
                mUploadFiles.clear();
                readyFiles.clear();
            }

        }

        // Returns the mUploadFiles map this service itself updates, keyed by file key.
        @Override
        public Map getProcessQueue() throws RemoteException
        {
            return mUploadFiles;
        }

        // Full removal of one job: stops the uploader when it is on this key, then drops the key
        // from mUploadFiles, retryStack, the database, uploadQue and readyFiles, hides the
        // notification and reports MODE_DELETE.
        @Override
        public void deleteFile(long key) throws RemoteException
        {
            if(uploaderProc != null && uploaderProc.checkUploadSameData(key))
            {
                uploaderProc.Cancel();
            }
            
            synchronized (lockObj)
            {
                removeUploadData(key);
                // The break right after remove matters: advancing the for-each iterator after a
                // structural change to the LinkedList throws ConcurrentModificationException, so
                // only the first job with this key is removed.
                for (UploadData upload : uploadQue)
                {
                    if (upload.fileData.getFileKey() == key)
                    {
                        uploadQue.remove(upload);
                        break;
                    }
                }
            }

            if (readyFiles.containsKey(key))
            {
                synchronized (readyLockObj)
                {
                    FileData data = readyFiles.remove(key);
                }
            }

            hideNotification();
            // The key is already gone from mUploadFiles, so setUploadDataMode inside this call
            // changes nothing; only the callback carries MODE_DELETE to the client.
            fileModeChanged(key, UploadMode.MODE_DELETE, "");
        }

        // Marks the file MODE_READY, records it in the map and database and appends a job to the
        // tail of uploadQue, all under lockObj so the loop never sees the map and queue out of
        // step.
        @Override
        public void addFile(FileData file) throws RemoteException
        {
            file.setMode(UploadMode.MODE_READY);

            synchronized (lockObj)
            {
                addUploadData(file);
                UploadData data = new UploadData();
                data.localPath = file.getPath();
                data.fileData = file;
                
                // When PuddingUploadApi.CheckRetryUploadData accepts the file, the job is flagged
                // isRetry, which decides whether a failure is pushed onto retryStack, and the mode
                // becomes MODE_COMPLETE_REQ; that change follows the addUploadData call that
                // passed the file to the database service.
                if(PuddingUploadApi.CheckRetryUploadData(file))
                {
                    data.isRetry = true;
                    file.setMode(UploadMode.MODE_COMPLETE_REQ);
                }
                uploadQue.offer(data);

            }
            PLog.getInstance().e("Add File :::" + file);
        }

        // Puts the job at the head of uploadQue so it runs before anything already waiting,
        // reports MODE_RETRY, then records the file in the map and database.
        @Override
        public void retry(long key, FileData f) throws RemoteException
        {
            if (f != null)
            {
                UploadData data = new UploadData();
                data.localPath = f.getPath();
                data.fileData = f;
                
                if(PuddingUploadApi.CheckRetryUploadData( f))
                {
                    data.isRetry = true;
                }
                uploadQue.addFirst(data);
                // fileModeChanged runs before addUploadData, so MODE_RETRY is applied to the
                // stored entry only when the key was already in mUploadFiles; the client is told
                // either way when bound.
                fileModeChanged(key, UploadMode.MODE_RETRY, "");
            }

            synchronized (lockObj)
            {
                addUploadData(f);
            }
        }

        // Only the upload in progress can be cancelled this way; jobs with the same key still
        // waiting in uploadQue are left queued.
        @Override
        public void cancel(long key) throws RemoteException
        {
            if(uploaderProc != null && uploaderProc.checkUploadSameData(key))
            {
               uploaderProc.Cancel();
            }
        }

        // Returns the parked FileData for the key, or null when nothing is parked under it.
        @Override
        public FileData getReadyFileData(long key) throws RemoteException
        {
            if (readyFiles.containsKey(key))
            {
                return readyFiles.get(key);
            }

            return null;
        }

        @Override
        public void onActivityBind() throws RemoteException
        {
            isAcitivyBind = true;
            
        }

        @Override
        public void onActivityUnBind() throws RemoteException
        {
            isAcitivyBind = false;
        }

        // Reads the in-memory mode, falling back to UploadMode.MODE_NONE for a key the service
        // does not know.
        @Override
        public int getUploadStatusByKey(long key) throws RemoteException
        {
            return getUploadDataMode(key);
        }

        // Peeks at the head without removing it; -1 means the list is empty, the same value the
        // service uses for no key.
        @Override
        public long getNextRetryKey() throws RemoteException
        {
            return retryStack.isEmpty() ? -1 : retryStack.getFirst();
        }

        // Removes the head under lockObj and does nothing on an empty list.
        @Override
        public void removeRetryHead() throws RemoteException
        {
            synchronized (lockObj)
            {
                if (!retryStack.isEmpty())
                {
                    retryStack.removeFirst();
                }
            }
        }

        // indexOf boxes the long to a Long and matches by equals, and remove(int) then deletes by
        // position, so the first entry with the key is removed and an absent key changes nothing.
        @Override
        public void removeRetryKey(long key) throws RemoteException
        {
            synchronized (lockObj)
            {
                if (!retryStack.isEmpty())
                {
                    int pos = retryStack.indexOf(key);
                    if (pos != -1)
                    {
                        retryStack.remove(pos);
                    }
                }
            }            
        }
    };
    
    /**
     * Marks the service bound as soon as a client connects, before any callback has been
     * registered.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        PLog.getInstance().e("UPload Service BIND !!!!");
        isAcitivyBind = true;
        return mBinder;
    }

    /**
     * Returns the base class result, so the system does not call onRebind when a client binds
     * again.
     */
    @Override
    public boolean onUnbind(Intent intent)
    {
        PLog.getInstance().e("UPload Service UN BIND !!!!");
        isAcitivyBind = false;
        return super.onUnbind(intent);
    }
    // ~ end Binder

    private void setUploadDataMode(long key, int mode)
    {
        // Only keys already in mUploadFiles are updated, in memory and in the database together,
        // so a deleted or finished job gains no new database row.
        if (mUploadFiles.containsKey(key))
        {
            mUploadFiles.get(key).setMode(mode);
            mDBService.setFileDataMode(key, mode);
        }
    }

    /**
     * The containsKey check keeps an unknown key from reaching getMode on a null entry.
     */
    private int getUploadDataMode(long key)
    {
        return mUploadFiles.containsKey(key) ? mUploadFiles.get(key).getMode() : UploadMode.MODE_NONE;
    }

    /**
     * Progress is kept in memory only and never written to the database; unknown keys are ignored.
     */
    private void setUploadDataProgressValue(long key, int progress)
    {
        if (mUploadFiles.containsKey(key))
        {
            mUploadFiles.get(key).setProgress(progress);
        }
    }

    /**
     * Removes the key from the map and the retry list only when it is mapped, but always asks the
     * database to drop its row; the long is boxed, so retryStack.remove(Object) takes out the
     * first matching entry rather than treating the key as an index.
     */
    final void removeUploadData(long key)
    {
        if (mUploadFiles.containsKey(key))
        {
            mUploadFiles.remove(key);
            retryStack.remove(key);
        }
        mDBService.removeFileData(key);
    }

    /**
     * put replaces any earlier entry under the same key, so adding a file twice keeps just the
     * newer object.
     */
    private void addUploadData(FileData data)
    {
        mUploadFiles.put(data.getFileKey(), data);
        mDBService.addFileData(data);
    }

    /**
     * Persists the new mode, then while a client is bound sends modeChanged to callback 0;
     * beginBroadcast and finishBroadcast must be paired, so a callback exception is caught and
     * printed and finishBroadcast still runs.
     */
    final void fileModeChanged(long key, int mode, String extra)
    {
        Log.e("FILE UPLOAD", "CHANGED UPLOAD MODE ::: " + mode);

        setUploadDataMode(key, mode);
        if (isAcitivyBind)
        {
            // Notify the first registered client of the new value.
            mCallbacks.beginBroadcast();

            try
            {
                    if (mCallbacks.getBroadcastItem(0) != null)
                    {
                        mCallbacks.getBroadcastItem(0).modeChanged(key, mode, extra);
                    }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Same pattern as fileModeChanged for progress: the value is stored in memory, then sent to
     * callback 0 only while a client is bound.
     */
    final void fileProgressChanged(long key, int progress)
    {
        setUploadDataProgressValue(key, progress);

        if (isAcitivyBind)
        {
            mCallbacks.beginBroadcast();
            try
            {
                    if (mCallbacks.getBroadcastItem(0) != null)
                        mCallbacks.getBroadcastItem(0).progressChanged(key, progress);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Clears static maps left by an earlier instance, builds the queues and handlers, reloads
     * saved jobs from the database, registers the command receiver and creates the uploader. The
     * loop stays idle until a start command calls handleCommand.
     */
    @Override
    public void onCreate()
    {
        mUploadFiles.clear();
        readyFiles.clear();
        uploadQue = new LinkedList<UploadData>();
        retryStack = new LinkedList<Long>();
        progressHandler = new Handler();
        asyncProcessHandler = new Handler();
        isRunProcess = true;
      

        PLog.getInstance().e("UPload Service CREATE !!!!");
        mDBService = new FileUploadDBService(getApplicationContext());
        mDBService.open();
        // Every job saved by an earlier run is put back in the map and, below, scheduled for a
        // retry.
        mUploadFiles.putAll(mDBService.getFileDataList());
        
        Set<Long> keys = mUploadFiles.keySet();
        if(keys != null && keys.size() > 0)
        {
            for(Long key : keys)
            {
                // addFirst reverses the map's iteration order; since HashMap order is unspecified,
                // the restored jobs run in no set order.
                retryStack.addFirst(key);
            }
        }
        
        
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICE_STOP_ACTION);
        commandFilter.addAction(ADD_UPLOAD_META);
        commandFilter.addAction(ADD_UPLOAD_FILE);
        commandFilter.addAction(DELETE_UPLOAD_FILE);
        commandFilter.addAction(CANCEL_UPLOAD_FILE);
        // Only senders holding the app's signature permission (the app itself) reach the receiver.
        registerReceiver(mIntentReceiver, commandFilter, getPackageName() + ".permission.UPLOAD", null);
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Created last so its responses go to uploadResponseHandler, which needs the map, queues
        // and database already in place.
        uploaderProc = new FileUploader(uploadResponseHandler);
        
    }

    /**
     * Stops the loop, removes its pending posts, closes the database, releases the uploader,
     * clears the static maps and recycles the thumbnail; after this the instance fields the loop
     * reads are null.
     */
    @Override
    public void onDestroy()
    {
        isRunProcess = false;
        currentUploadDataKey = -1;
        retryStack.clear();
        hideNotification();

        PLog.getInstance().e("UPload Service DESTROY !!!!");

        // removeCallbacks must come before progressHandler is nulled, or a tick already posted
        // could still run against the cleared state.
        progressHandler.removeCallbacks(runUploadProcess);
        progressHandler = null;
        mDBService.close();
        mDBService = null;
        
        if (uploadQue != null)
        {
            uploadQue.clear();
            uploadQue = null;
        }

        if(uploaderProc != null)
        {
            uploaderProc.Release();
            uploaderProc = null;
        }
        mUploadFiles.clear();
        readyFiles.clear();

        if (notifyStatusImage != null)
        {
            if (!notifyStatusImage.isRecycled())
            {
                notifyStatusImage.recycle();
            }
            notifyStatusImage = null;
        }

        hideNotification();
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * A null job, as when the retry head has no map entry, leaves the key at -1, so the next tick
     * simply tries again.
     */
    final void uploadProcess(UploadData data)
    {
        if (data != null)
        {

            // The busy key is set before Upload is called, so the 80 ms loop cannot hand a second
            // job to the uploader meanwhile.
            currentUploadDataKey = data.fileData.getFileKey();
            currentUploadData = data;
            uploaderProc.Upload(data);
            // -1 arms the first notification, which the progress branch shows when the upload
            // reaches 5 percent.
            beginProcessMode = -1;
            currentUploadMode = 0;
        }
    }

    /**
     * Older start entry point; both it and onStartCommand funnel into handleCommand.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        handleCommand(intent);
    }

    /**
     * START_NOT_STICKY keeps the system from restarting the service after it is killed; pending
     * jobs survive in the database and return on the next onCreate.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        handleCommand(intent);
        return START_NOT_STICKY;
    }

    /**
     * Each start posts one more copy of the loop Runnable after 100 ms; the removeCallbacks call
     * in onDestroy removes every pending post of it.
     */
    void handleCommand(Intent intent)
    {
        isRunProcess = true;
        progressHandler.postDelayed(runUploadProcess, 100);
    }

    /**
     * One tick of the scheduler. Example: uploadQue holds job A, retryStack holds [7], key is -1:
     * A is polled and started; later ticks wait while the key is A's; once a response resets the
     * key to -1, the queue is empty, so a job is rebuilt from mUploadFiles entry 7 and started.
     */
    Runnable runUploadProcess = new Runnable()
                              {
                                  public void run()
                                  {
                                      try
                                      {
                                          if (isRunProcess)
                                          {
                                              // && binds tighter than ||, so this reads (queue not
                                              // empty or retry list not empty) and no job in
                                              // flight.
                                              if ((uploadQue.size() > 0 && currentUploadDataKey == -1) ||
                                              retryStack.size() > 0 && currentUploadDataKey == -1)
                                              {
                                                  currentUploadMode = 0;
                                                  beginProgress = 0;
                                                  
                                                  //
                                                  // Request upload process.
                                                  //
                                                  UploadData data = null;
                                                  data = uploadQue.poll();
                                                  
                                                  // The retry head is read but not removed; it leaves
                                                  // the list on completion, on an error, or through
                                                  // removeRetryHead or removeRetryKey.
                                                  if(data == null &&  retryStack.size() > 0)
                                                  {
                                                      long rKey = retryStack.getFirst();
                                                      if(mUploadFiles.containsKey(rKey))
                                                      {
                                                          FileData d = mUploadFiles.get(rKey);
                                                          data = new UploadData();
                                                          data.localPath = d.getPath();
                                                          data.fileData = d;
                                                          if(PuddingUploadApi.CheckRetryUploadData(data.fileData))
                                                          {
                                                              data.isRetry = true;
                                                          }
                                                      }
                                                  }

                                                  uploadProcess(data);
                                                  
                                              }

                                              // The tick reposts itself every 80 ms while
                                              // isRunProcess holds, whether or not a job started;
                                              // an exception thrown earlier skips this, and the
                                              // loop stays stopped until the next handleCommand.
                                              progressHandler.postDelayed(this, 80);
                                          }
                                      }
                                      catch (Exception e)
                                      {
                                          e.printStackTrace();
                                      }

                                  }
                              };

    /**
     * Highest percentage already passed on to the notification for the current job; it is reset at
     * the start of a tick that starts a job, in showNotification and on completion, so only rising
     * values cause updates.
     */
    int beginProgress = 0;

    /**
     * Replaces any shown notification with a new plain one whose tap sends a broadcast with the
     * action CLICK; the new object goes into notify so the progress methods can later change it.
     */
    private void showNotification()
    {
        beginProgress = 0;

       
        if(notify != null)
        {
            hideNotification();
        }
        
        notify = new Notification(
                R.drawable.icon,
                getResources().getString(R.string.uploadService_status_complete),
                System.currentTimeMillis());
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0,
                new Intent("CLICK"),// PendingIntent 객체에 넘겨줄 broadIntent 액션 코드
                0); // PendingIntent에 전달할 Flag

        // PendingIntent를 이용하여 클릭시 실행할 Intent 설정
       notify.setLatestEventInfo(
                getApplicationContext(), 
                "pudding.to", getResources().getString(R.string.uploadService_status_complete),
                pi);
       // FLAG_ONLY_ALERT_ONCE keeps repeat posts under the same ID from sounding again, and
       // FLAG_AUTO_CANCEL removes the notification when it is tapped.
       notify.flags = Notification.FLAG_ONLY_ALERT_ONCE
               |Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notify);
    }

    /**
     * Cancelling by the shared ID clears whichever notification is showing and does nothing when
     * none is.
     */
    private void hideNotification()
    {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The bitmap is detached from the view before it is recycled, so the RemoteViews never refers
     * to a recycled bitmap; mStatusView is dropped even when it was already null.
     */
    private void viewResourceClear()
    {
        if (mStatusView != null)
        {
            mStatusView.setImageViewBitmap(R.id.thumbnailImage, null);

            if (notifyStatusImage != null)
            {
                if (!notifyStatusImage.isRecycled())
                {
                    notifyStatusImage.recycle();
                }
                notifyStatusImage = null;
            }


            mStatusView.removeAllViews(R.id.status_view_layout);
        }
        mStatusView = null;
    }

    /**
     * Needs both notify and mStatusView; swaps in a freshly decoded thumbnail and the ready text
     * but does not post, so the change shows the next time the notification is sent.
     */
    private void setRemoteViewContent(FileData data)
    {
       if (notify == null || mStatusView == null)
           return;
        if (notifyStatusImage != null)
        {
            if (!notifyStatusImage.isRecycled())
            {
                notifyStatusImage.recycle();
            }

            notifyStatusImage = null;
        }
        notifyStatusImage = getStatusbarImage(data);
        // getStatusbarImage returns null when the file cannot be read or decoded; the image slot
        // is then left unchanged.
        if (notifyStatusImage != null && !notifyStatusImage.isRecycled())
        {
            mStatusView.setImageViewBitmap(R.id.thumbnailImage, notifyStatusImage);
        }
        mStatusView.setTextViewText(R.id.uploadStatus,
        getResources().getString(R.string.uploadService_status_ready));
    }

    /**
     * Sets the given bitmap in the custom view and posts the notification again at once; does
     * nothing without notify and mStatusView.
     */
    private void setRemoteViewImage(Bitmap bitmap)
    {
       if (notify == null || mStatusView == null)
           return;
        mStatusView.setImageViewBitmap(R.id.thumbnailImage, bitmap);
        mNotificationManager.notify(NOTIFICATION_ID, notify);
    }

    /**
     * Changes the existing notification in place: iconLevel takes the percentage and the ticker
     * and status text show it, for example 45 gives the upload string followed by 45%. At 100 the
     * text switches to the data-upload string. The post happens only when mStatusView exists.
     */
    private void setRemoteViewProgress(int progress)
    {
       if (notify == null)
           return;

        notify .iconLevel = progress;
        notify.icon = R.drawable.place_small;
        if(mStatusView != null)
        {
            
        
        if (progress == 100)
        {
            notify.tickerText = getResources().getString(R.string.uploadService_status_dataupload);
            mStatusView.setTextViewText(R.id.uploadStatus,
            getResources().getString(R.string.uploadService_status_dataupload));
        }
        else
        {
            notify.tickerText = getResources().getString(R.string.uploadService_status_upload) + progress + "%" ;
            mStatusView.setTextViewText(R.id.uploadStatus,
            getResources().getString(R.string.uploadService_status_upload) + progress + "%");
        }
        
        mNotificationManager.notify( NOTIFICATION_ID, notify);
        }
    }

    /**
     * Replaces the notification with a completion one that opens TimeLineActivity; SINGLE_TOP with
     * CLEAR_TOP reuses a running instance and closes activities above it, and MOVE_TOP_POSITION is
     * passed as true.
     */
    private void setRemoteViewComplete()
    {
       if (notify != null)
       {
           hideNotification();
       }

        Intent im = new Intent();

        ComponentName cn = new ComponentName(getApplicationContext(), TimeLineActivity.class);
        im.setComponent(cn);
        im.setFlags(   Intent.FLAG_ACTIVITY_SINGLE_TOP |
                       Intent.FLAG_ACTIVITY_CLEAR_TOP);

        im.putExtra("MOVE_TOP_POSITION", true);
        
        // The error, cancel and uploading builders make the same intent with request code 0, so
        // they share one PendingIntent, and FLAG_UPDATE_CURRENT makes it carry the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, im,
        PendingIntent.FLAG_UPDATE_CURRENT);

        notify = new Notification(  R.drawable.state_completionicon,
                                    getResources().getString(R.string.uploadService_status_complete) ,
                                    System.currentTimeMillis());
        

        notify.setLatestEventInfo( getApplicationContext(), 
                "pudding.to", getResources().getString(R.string.uploadService_status_complete),
                contentIntent);
        
        notify.flags = Notification.FLAG_ONLY_ALERT_ONCE |Notification.FLAG_AUTO_CANCEL;
       
        mNotificationManager.notify(NOTIFICATION_ID, notify);
    }

    /**
     * Same construction as the completion notification but with the failed icon and the error
     * string, so a tap also opens TimeLineActivity at the top.
     */
    private void setRemoteViewError()
    {
        if (notify != null)
        {
            hideNotification();
        }
        Intent im = new Intent();

        ComponentName cn = new ComponentName(getApplicationContext(), TimeLineActivity.class);
        im.setComponent(cn);
        im.setFlags(   Intent.FLAG_ACTIVITY_SINGLE_TOP |
                       Intent.FLAG_ACTIVITY_CLEAR_TOP);

        im.putExtra("MOVE_TOP_POSITION", true);
        
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, im,
        PendingIntent.FLAG_UPDATE_CURRENT);

        notify = new Notification(  R.drawable.state_failedicon,
                                    getResources().getString(R.string.uploadService_status_error),
                                    System.currentTimeMillis());

        notify.setLatestEventInfo(  getApplicationContext(),
                                    "pudding.to",
                                    getResources().getString(R.string.uploadService_status_error),
                                    contentIntent);
        
        notify.flags = Notification.FLAG_ONLY_ALERT_ONCE |Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID, notify);
    }
    /**
     * Unlike the builders around it, this edits the notification already shown: it sets the tap
     * intent, the error ticker and the error text plus the current time as HH:mm:ss, and ORs in
     * FLAG_AUTO_CANCEL so earlier flags stay.
     */
    private void setRemoteViewCancel()
    {
       if (notify == null || mStatusView == null)
           return;

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Calendar time = Calendar.getInstance();
        Intent im = new Intent();

        ComponentName cn = new ComponentName(getApplicationContext(), TimeLineActivity.class);
        im.setComponent(cn);
        im.setFlags(   Intent.FLAG_ACTIVITY_SINGLE_TOP |
                       Intent.FLAG_ACTIVITY_CLEAR_TOP);

        im.putExtra("MOVE_TOP_POSITION", true);
        
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, im,
        PendingIntent.FLAG_UPDATE_CURRENT);

        notify.contentIntent = contentIntent;
        notify.tickerText = getResources().getString(R.string.uploadService_status_error);
        mStatusView.setTextViewText(R.id.uploadStatus,
                getResources().getString(R.string.uploadService_status_error) +
                "\n" + format.format(time.getTime()));
        notify.flags |=Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notify);
       
        
    }
    
    /**
     * Replaces the notification with one showing the upload string; it is posted when progress
     * first reaches 99, and through code 99 when metadata arrives during an upload.
     */
    private void setRemoteViewUploading()
    {
       if (notify != null)
       {
           hideNotification();
       }

        Intent im = new Intent();

        ComponentName cn = new ComponentName(getApplicationContext(), TimeLineActivity.class);
        im.setComponent(cn);
        im.setFlags(   Intent.FLAG_ACTIVITY_SINGLE_TOP |
                       Intent.FLAG_ACTIVITY_CLEAR_TOP);

        im.putExtra("MOVE_TOP_POSITION", true);
        
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, im,
        PendingIntent.FLAG_UPDATE_CURRENT);

        notify = new Notification(  R.drawable.icon,
                                    getResources().getString(R.string.uploadService_status_upload) ,
                                    System.currentTimeMillis());
        

        notify.setLatestEventInfo( getApplicationContext(), 
                "pudding.to", getResources().getString(R.string.uploadService_status_upload),
                contentIntent);
        
        notify.flags = Notification.FLAG_ONLY_ALERT_ONCE |Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notify);
    }
    
    /**
     * Current notification object, null until the first one is built; the completion, error,
     * uploading and plain builders replace it, while the progress and cancel methods change it in
     * place.
     */
    Notification notify;
    /*
     * #########################################
     *  Image Util Method
     * #########################################
     */

    private Bitmap getStatusbarImage(FileData data)
    {
        // Opens the file at data.getPath() and decodes it at reduced size; any failure is printed
        // and null is returned, and the stream is closed in every case.
        FileInputStream is = null;
        Bitmap bmp = null;

        try
        {
            is = new FileInputStream(data.getPath());

            BitmapFactory.Options opt = new BitmapFactory.Options();

            // Math.max(14, 2) is always 14; BitmapFactory rounds a sample size down to a power of
            // two, so each side shrinks by 8, for example a 4000x3000 photo decodes to 500x375.
            opt.inSampleSize = Math.max(14, 2);
            bmp = BitmapFactory.decodeStream(is, null, opt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Receives FileUploader results on the main thread and returns false for each message, so the
     * Handler's own empty handleMessage also runs. Start, progress, completion, the image-only
     * stage and both error kinds each have a branch.
     */
    private Handler  uploadResponseHandler = new Handler(new Handler.Callback()
                                      {

                                          @Override
                                          public boolean handleMessage(Message msg)
                                          {
                                              switch (msg.what)
                                              {
                                              // Both error kinds free the busy slot first, so the
                                              // loop can go on with the next job even when the
                                              // rest of this branch throws.
                                              case FileUploader.RESPONSE_UPLOAD_ERROR:
                                              case FileUploader.RESPONSE_UPLOAD_ERROR_ALL:
                                                  // 0 disarms the 5 percent trigger so a late progress
                                                  // message from the failed job does not show a new
                                                  // notification.
                                                  beginProcessMode = 0;
                                                  // The queue loop waits while a key is set, so a failed upload lets the next one (or its retry) go.
                                                  currentUploadDataKey = -1;
                                                  
                                                  UploadData res = (UploadData)msg.obj; 
                                                  
                                                  // A failure of everything drops every queued job and
                                                  // both maps, while retryStack and the database rows
                                                  // stay.
                                                  if(msg.what == FileUploader.RESPONSE_UPLOAD_ERROR_ALL)
                                                  {
                                                      synchronized (lockObj)
                                                      {
                                                          currentUploadDataKey = -1;
                                                          uploadQue.clear();
                                                          mUploadFiles.clear();
                                                          readyFiles.clear();
                                                      }
                                                  }
                                                  
                                                  // The local file cannot be read, so retrying is
                                                  // pointless: deleteFile removes the job everywhere
                                                  // and tells the client MODE_DELETE.
                                                  if(res.httpErrorCode == PuddingUploadApi.PUDDING_ERROR_FILE_IO)
                                                  {
                                                      Log.e("FILE UPLOAD","RESPONSE_ERROR_FILE_DELETE" + res.localPath);
                                                      try
                                                      {
                                                          mBinder.deleteFile(res.fileData.getFileKey());
                                                      }
                                                      catch (RemoteException e)
                                                      {
                                                          e.printStackTrace();
                                                      }
                                                  }
                                                  else
                                                  {

                                                      // A flagged job is appended once; indexOf keeps the
                                                      // key from being listed twice.
                                                      if(retryStack.indexOf(res.fileData.getFileKey()) == -1 && res.isRetry)
                                                      {
                                                          // Add retry que.
                                                          retryStack.add(res.fileData.getFileKey());
                                                      }
                                                      
                                                      FileData data = res.fileData; 
                                                      if(data != null)
                                                      {
                                                          
                                                          // For a request timeout (408), gateway timeout (504)
                                                          // or insufficient storage (507) the failed file is
                                                          // set to MODE_COMPLETE_REQ, and fileModeChanged is
                                                          // applied to the key at the head of retryStack, if
                                                          // that key is mapped; no error notification is
                                                          // shown.
                                                          if(res.httpErrorCode == HttpStatus.SC_REQUEST_TIMEOUT || 
                                                                  res.httpErrorCode == HttpStatus.SC_GATEWAY_TIMEOUT   ||
                                                                  res.httpErrorCode == HttpStatus.SC_INSUFFICIENT_STORAGE)
                                                          {
                                                              PLog.getInstance().e("RETRY ADD HEADER UPLOAD AND TOP");
                                                              if(!retryStack.isEmpty())
                                                              {
                                                                  long key = retryStack.getFirst();
                                                                  if(mUploadFiles.containsKey(key))
                                                                  {
                                                                      data.setMode(UploadMode.MODE_COMPLETE_REQ);
                                                                      fileModeChanged(key, UploadMode.MODE_COMPLETE_REQ, res.serverErrorCode );
                                                                  }
                                                              }
                                                          }
                                                          else
                                                          {
                                                              // Any other error reports the file's current mode
                                                              // with the server's error code as extra, then shows
                                                              // the error notification and releases the view's
                                                              // bitmap.
                                                              fileModeChanged(data.getFileKey(), data.getMode(), res.serverErrorCode );
                                                              setRemoteViewError();
                                                              viewResourceClear();
                                                          }
                                                      }

                                                      
                                                      retryStack.removeFirstOccurrence(res.fileData.getFileKey());

                                                      // The Looper recycles the message it is delivering
                                                      // once this callback returns, so a copy with the
                                                      // same what, args and obj is sent instead.
                                                      Message errorMsg = new Message();
                                                      errorMsg.copyFrom(msg);
                                                      
                                                      if(msg.what == FileUploader.RESPONSE_UPLOAD_ERROR_ALL)
                                                      {
                                                          // obj is cleared for the all-failed case;
                                                          // notificationViewControlHandler reads only what, so
                                                          // the error notification still appears.
                                                          errorMsg.obj = null;
                                                          if(uploaderProc != null)
                                                          {
                                                              uploaderProc.Release();
                                                              // A released uploader relays nothing more, so later uploads get a new one.
                                                              uploaderProc = new FileUploader(uploadResponseHandler);
                                                          }
                                                      }
                                                      
                                                      // Delayed 2 seconds before
                                                      // notificationViewControlHandler posts the error
                                                      // notification.
                                                      notificationViewControlHandler.sendMessageDelayed(errorMsg, 2000);
                                                      
                                                      uploaderProc.ClearResponseUI();
                                                  }
                                                  
                                                  
                                                  break;
                                              // Only while a client is bound: hide the old
                                              // notification and load this job's thumbnail and
                                              // ready text into the custom view.
                                              case FileUploader.RESPONSE_UPLOAD_START:
                                                  if(isAcitivyBind)
                                                  {
                                                      hideNotification();
                                                      setRemoteViewContent(((UploadData)msg.obj).fileData);
                                                  }
                                                  break;
                                              case FileUploader.RESPONSE_UPLOAD_PROGRESS:
                                                  // arg1 carries the percentage. Example: 5 with the
                                                  // trigger armed shows the notification; 7 only
                                                  // raises beginProgress; 10 and 100 update the
                                                  // progress view; 99 shows the uploading notification
                                                  // instead.
                                                  int progress = msg.arg1;
                                                  if (currentUploadData != null)
                                                  {
                                                      fileProgressChanged( currentUploadData.fileData.getFileKey(),
                                                      progress);

                                                      if(progress == 5 && beginProcessMode == -1)
                                                      {
                                                          showNotification();
                                                      }
                                                      else if (progress > beginProgress)
                                                      {
                                                          beginProgress = progress;
                                                          if(beginProgress % 5 == 0 || beginProgress == 100 ) 
                                                          {
                                                              // The Runnable reads beginProgress when it runs, not
                                                              // when posted, so it shows whatever value is latest
                                                              // by then.
                                                              asyncProcessHandler.post(new Runnable()
                                                              {
                                                                  public void run()
                                                                  {
                                                                      setRemoteViewProgress(beginProgress);
                                                                  }
                                                              });
                                                          }
                                                          else if(beginProgress == 99)
                                                          {
                                                              asyncProcessHandler.post(new Runnable()
                                                              {
                                                                  public void run()
                                                                  {
                                                                      setRemoteViewUploading();
                                                                  }
                                                              });
                                                          }
                                                      }
                                                  }
                                                    
                                                  break;

                                              // obj is the server's reply string; the bookkeeping
                                              // is posted so it runs after messages already queued
                                              // on the main thread.
                                              case FileUploader.RESPONSE_UPLOAD_COMPLETE:
                                                  beginProgress = 0;
                                                  final String reply = (String)msg.obj;
                                                  asyncProcessHandler.post(new Runnable()
                                                  {
                                                      
                                                      public void run()
                                                      {
                                                          try
                                                          {
                                                              final long key =  currentUploadData.fileData.getFileKey();
                                                              // Freed before the map and database updates so the
                                                              // loop can start the next job on its next tick.
                                                              currentUploadDataKey = -1;
                                                              currentUploadData = null;

                                                              // Skip if the file was deleted during the upload.
                                                              if(mUploadFiles.containsKey(key))
                                                              {
                                                                  
                                                                  currentUploadDataKey = -1;
                                                                  currentUploadData = null;
                                                                  // The map entry is removed before fileModeChanged,
                                                                  // so MODE_COMPLETE reaches only the client and the
                                                                  // database row stays deleted.
                                                                  retryStack.remove(key);
                                                                  
                                                                  mUploadFiles.remove(key);
                                                                  synchronized (lockObj)
                                                                  {
                                                                      mDBService.removeFileData(key);
                                                                  }
                                                                  // The server's reply is the new photo's timeline row.
                                                                  fileModeChanged(key, UploadMode.MODE_COMPLETE, reply);
                                                              }
                                                              
                                                              // An empty Message has what 0;
                                                              // notificationViewControlHandler acts on it only if
                                                              // 0 equals one of the codes it checks.
                                                              if(!uploadQue.isEmpty())
                                                              {
                                                                  notificationViewControlHandler.sendMessageDelayed(new Message(), 2000);
                                                              }
                                                          }
                                                          catch(Exception e)
                                                          {
                                                              e.printStackTrace();
                                                          }
                                                      }
                                                  });
                                                  break;
                                              case UploadMode.MODE_FILE_UPLOAD:
                                                  // The image is on the server. Its name and code are kept for the metadata
                                                  // upload, which is queued now if the caption already waits in readyFiles, or
                                                  // else when ADD_UPLOAD_META brings it.
                                                  FileData file = currentUploadData.fileData;
                                                  // The slot is freed right away, so the loop may
                                                  // start another job while this one waits for its
                                                  // metadata.
                                                  currentUploadDataKey = -1;
                                                  currentUploadData = null;
                                                  try
                                                  {
                                                      // The reply is read as response.image and
                                                      // response.code; if either is missing the exception
                                                      // is caught, the names stay unset and any parked
                                                      // entry stays in readyFiles.
                                                      JSONObject image = new JSONObject((String)msg.obj).getJSONObject("response");
                                                      file.getUploadData().setServerFileName(image.getString("image"));
                                                      file.getUploadData().setServerFileCode(image.getString("code"));
                                                      synchronized (readyLockObj)
                                                      {
                                                          if (readyFiles.containsKey(file.getFileKey()))
                                                          {
                                                              // addFile queues the parked entry again through the
                                                              // same path as a new file, so CheckRetryUploadData
                                                              // decides its mode there.
                                                              mBinder.addFile(readyFiles.remove(file.getFileKey()));
                                                          }
                                                      }
                                                  }
                                                  catch (Exception e)
                                                  {
                                                      e.printStackTrace();
                                                  }
                                                  break;
                                              }
                                              return false;
                                          }

                                      });

    /**
     * Turns delayed codes into notifications: the complete code shows completion, either error
     * code shows the error notification, and 99, sent by the ADD_UPLOAD_META branch, shows the
     * uploading one; any other code does nothing.
     */
    Handler notificationViewControlHandler = new Handler(new Handler.Callback()
    {
        

    @Override
    public boolean handleMessage(Message msg)
    {
        if(msg.what == FileUploader.RESPONSE_UPLOAD_COMPLETE)
        {
            setRemoteViewComplete();
        }
        else if(msg.what == FileUploader.RESPONSE_UPLOAD_ERROR || msg.what == FileUploader.RESPONSE_UPLOAD_ERROR_ALL)
        {
            setRemoteViewError();
        }
        
        else if(msg.what == 99)
        {
          setRemoteViewUploading();
        }
        return false;
    }});
    
    /**
     * onReceive runs on the main thread; apart from stop, each command is posted to
     * asyncProcessHandler and then runs the matching mBinder method in this process, after the
     * message being handled now.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver()
                                                 {

                                                     @Override
                                                     public void onReceive(Context context, Intent intent)
                                                     {
                                                         String action = intent.getAction();

                                                         // A stop request is ignored while jobs wait in
                                                         // uploadQue; with an empty or already released queue
                                                         // the loop is halted and the service stops itself.
                                                         if (action.equals(SERVICE_STOP_ACTION))
                                                         {
                                                             if(uploadQue != null)
                                                             {
                                                                 if(uploadQue.isEmpty())
                                                                 {
                                                                     isRunProcess = false;
                                                                     stopSelf();
                                                                 }
                                                             }
                                                             else
                                                             {
                                                                 isRunProcess = false;
                                                                 stopSelf();
                                                             }
                                                         }
                                                         else if (action.equals(DELETE_UPLOAD_FILE))
                                                         {
                                                             if(mBinder == null || intent == null)
                                                             {
                                                                 return;
                                                             }

                                                             // -1 stands for a missing extra; such requests are
                                                             // dropped.
                                                             final long file_key = intent.getLongExtra(
                                                                     EXTRA_FILE_KEY, -1);

                                                             if (file_key != -1)
                                                             {
                                                                 asyncProcessHandler
                                                                         .post(new Runnable()
                                                                         {

                                                                             @Override
                                                                             public void run()
                                                                             {
                                                                                 try
                                                                                 {
                                                                                     mBinder.deleteFile(file_key);
                                                                                 }
                                                                                 catch (RemoteException e)
                                                                                 {
                                                                                     e.printStackTrace();
                                                                                 }
                                                                             }
                                                                         });
                                                             }
                                                         }
                                                         else if(action.equals(ADD_UPLOAD_META))
                                                         {
                                                             if(mBinder == null || intent == null)
                                                             {
                                                                 return;
                                                             }
                                                             
                                                             // A missing or null extra yields null and the
                                                             // command is ignored.
                                                             final FileData data = (FileData)intent.getParcelableExtra(EXTRA_FILE_DATA);
                                                             if(data != null)
                                                             {
                                                                 asyncProcessHandler
                                                                 .post(new Runnable()
                                                                 {

                                                                     @Override
                                                                     public void run()
                                                                     {
                                                                         try
                                                                         {
                                                                             final long key = data.getFileKey();
                                                                             // The metadata is for a file already parked in
                                                                             // readyFiles: the server name and code stored there
                                                                             // are copied into the new metadata, which then
                                                                             // replaces the old on the parked entry, is saved and
                                                                             // parked again for the MODE_FILE_UPLOAD branch.
                                                                             if (readyFiles.containsKey(key) && readyFiles.get(key) != null)
                                                                             {
                                                                                 synchronized (readyLockObj)
                                                                                 {
                                                                                     final FileData readData = readyFiles.get(key);
                                                                                     data.getUploadData().setServerFileCode(readData.getUploadData().getServerFileCode());
                                                                                     data.getUploadData().setServerFileName(readData.getUploadData().getServerFileName());
                                                                                     
                                                                                     readData.setUploadData(data.getUploadData());
     
                                                                                     mDBService.addFileData(readData);
                                                                                     
                                                                                     readyFiles.put(key, readData);
                                                                                 }

                                                                             }
                                                                             else
                                                                             {
                                                                                 // A key that is neither parked nor in mUploadFiles
                                                                                 // matches no job, and its metadata is dropped.
                                                                                 if(mUploadFiles.containsKey(key))
                                                                                 {
                                                                                     // The file is still in the upload list: refresh its
                                                                                     // metadata, then park it as ready or queue it again.
                                                                                     final FileData uploadData = mUploadFiles.get(key);
                                                                                     // The server name and code from an earlier image
                                                                                     // upload are carried into the new metadata, so
                                                                                     // replacing it does not lose them; skipped when the
                                                                                     // stored file has none.
                                                                                     if(uploadData.getUploadData() != null)
                                                                                     {
                                                                                         data.getUploadData().setServerFileCode(uploadData.getUploadData().getServerFileCode());
                                                                                         data.getUploadData().setServerFileName(uploadData.getUploadData().getServerFileName());
                                                                                     }
                                                                                     uploadData.setUploadData(data.getUploadData());
                                                                                     mDBService.addFileData(uploadData);

                                                                                     // While the uploader is still sending this image,
                                                                                     // the entry is parked for the MODE_FILE_UPLOAD
                                                                                     // branch and the uploading notification is
                                                                                     // requested; otherwise retry puts the job at the
                                                                                     // head of uploadQue.
                                                                                     if(uploaderProc.checkUploadSameData(key))
                                                                                     {
                                                                                         synchronized (readyLockObj)
                                                                                         {
                                                                                             readyFiles.put(key, uploadData);
                                                                                             
                                                                                             notificationViewControlHandler.sendEmptyMessage(99);
                                                                                         }
                                                                                         
                                                                                     }
                                                                                     else
                                                                                     {
                                                                                         asyncProcessHandler
                                                                                         .post(new Runnable()
                                                                                         {

                                                                                             @Override
                                                                                             public void run()
                                                                                             {
                                                                                                 try
                                                                                                 {
                                                                                                     mBinder.retry(key, uploadData);
                                                                                                 }
                                                                                                 catch (RemoteException e)
                                                                                                 {
                                                                                                     e.printStackTrace();
                                                                                                 }
                                                                                             }
                                                                                         });
                                                                                     }
                                                                                 }
         
                                                                             }
                                                                         }
                                                                         catch(Exception e)
                                                                         {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }
                                                                 });
                                                                 
                                                             }
                                                         }
                                                         else if (action.equals(ADD_UPLOAD_FILE))
                                                         {
                                                             if(mBinder == null || intent == null)
                                                             {
                                                                 return;
                                                             }
                                                             
                                                             // The FileData is read now but added later on
                                                             // asyncProcessHandler, so addFile runs on the main
                                                             // thread like the other commands.
                                                             final FileData data = (FileData)intent.getParcelableExtra(EXTRA_FILE_DATA);
                                                             if(data != null)
                                                             {
                                                                 asyncProcessHandler
                                                                         .post(new Runnable()
                                                                         {


                                                                             @Override
                                                                             public void run()
                                                                             {
                                                                                 try
                                                                                 {
                                                                                     mBinder.addFile(data);
                                                                                 }
                                                                                 catch (RemoteException e)
                                                                                 {
                                                                                     e.printStackTrace();
                                                                                 }
                                                                             }
                                                                         });
                                                                 
                                                             }
                                                         }
                                                         else if (action.equals(CANCEL_UPLOAD_FILE))
                                                         {
                                                             if(mBinder == null || intent == null)
                                                             {
                                                                 return;
                                                             }
                                                             
                                                             // Posted like delete; cancel has an effect only when
                                                             // the uploader is working on this key.
                                                             final long file_key = intent.getLongExtra(EXTRA_FILE_KEY, -1);
                                                             if(file_key != -1)
                                                             {
                                                                 asyncProcessHandler
                                                                 .post(new Runnable()
                                                                 {

                                                                     @Override
                                                                     public void run()
                                                                     {
                                                                         try
                                                                         {
                                                                             mBinder.cancel(file_key);
                                                                         }
                                                                         catch (RemoteException e)
                                                                         {
                                                                             e.printStackTrace();
                                                                         }
                                                                     }
                                                                 });
                                                                 
                                                             }
                                                         }
                                                     }

                                                 };
}
