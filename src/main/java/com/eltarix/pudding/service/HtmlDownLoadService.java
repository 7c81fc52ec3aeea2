/*
 * Downloads a zip of HTML files from the URL given in the starting intent, unpacks it and saves
 * its version, while a notification shows progress. onHandleIntent runs on the IntentService
 * worker thread and starts HtmlDownloadProcess on another thread, joining it before the next
 * intent is handled. That runnable moves the static download state through START, ING and then
 * SUCCESS or FAIL. For each step it posts a message with the same code to HtmlDownloadHandler,
 * which updates the shared notification. onCreate must set up mHandler, nm and mNotification
 * before any download runs, and the service lifecycle calls it before any intent is handled.
 */
package com.eltarix.pudding.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TimeLineActivity;
import com.eltarix.pudding.util.FileUtil;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HtmlDownLoadService extends IntentService{
	
	
	
	private static final PLog Log = new PLog("HtmlDownLoadService");
	
    /**
     * State values and also the Message.what codes sent from the download thread to
     * HtmlDownloadHandler.
     */
    public final static int HTML_DOWN_LOAD_STATE_INIT = 0;
    public final static int HTML_DOWN_LOAD_STATE_START = 1;
    public final static int HTML_DOWN_LOAD_STATE_ING = 2;
    public final static int HTML_DOWN_LOAD_STATE_SUCCESS = 3;
    public final static int HTML_DOWN_LOAD_STATE_FAIL = 4;
    public final static int HTML_DOWN_LOAD_STATE_END = 5;
    /**
     * Static so other components can poll the download through getHtmlDownState; it starts at
     * INIT.
     */
    static int HTML_DOWN_load_state = HTML_DOWN_LOAD_STATE_INIT;
	
	NotificationManager nm = null;
	/**
	 * One fixed id, so every notify call replaces the same notification and cancel removes it.
	 */
	int mNotiId = 1111;
	
	
	String mCurrentHtmlVersion="";
	/**
	 * Both come from intent extras in onHandleIntent; a missing URL extra leaves null, the URL
	 * construction then throws, and the catch reports FAIL.
	 */
	String mHtmlVersion="";
	String mDownLoadUrl="";
	Notification mNotification = null;
	
	Handler mHandler = null;

	/**
	 * Calls the super IntentService(String) constructor with a name for the worker thread.
	 */
	public HtmlDownLoadService() {
	    super("HtmlDownLoadService");

	}

	/**
	 * Bound to the looper of the thread that built it, which is the thread running onCreate.
	 * Messages are therefore handled one at a time in the order the download thread sent them,
	 * with msg.arg1 carrying the percentage.
	 */
	public class HtmlDownloadHandler extends Handler {

	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	int what = msg.what;
	    	int progress = msg.arg1;
	    	
	    	switch (what) {
            case HTML_DOWN_LOAD_STATE_START:
            	
            	// START builds the RemoteViews that the later cases edit through
            	// mNotification.contentView, so it must be handled first; run() sends it before
            	// any other message.
            	Intent TimeLine;
            	TimeLine = new Intent(getApplicationContext(), TimeLineActivity.class);
            	// These flags bring an existing TimeLineActivity to the top of its task instead of
            	// stacking a new one; the extra tells it the download has started.
            	TimeLine.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            			Intent.FLAG_ACTIVITY_CLEAR_TOP| 
            	 	    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	TimeLine.putExtra("HTML_DOWNLOAD_STATE","START");
            	
            	PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, TimeLine, 0);
            	mNotification.contentIntent = contentIntent;
            	RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_html_download);
            	remoteView.setImageViewResource(R.id.iv_iconImage, R.drawable.icon);
        		remoteView.setTextViewText(R.id.tv_downloadStatusText, "download in progress");
        		remoteView.setProgressBar(R.id.pb_downloadProgress, 100, 0, false);
        		
        		mNotification.contentView = remoteView;
        		nm.notify(mNotiId, mNotification);
            	
				break;
				
            case HTML_DOWN_LOAD_STATE_ING:
            		// This arrives for every chunk whose percentage is a multiple of 10, so the
            		// same value can repeat; each one just redraws the bar.
            		mNotification.iconLevel = progress;
            		
            		mNotification.icon = R.drawable.ic_menu_download;
        			mNotification.tickerText = progress + "% downloading ... ";
                	
        			mNotification.contentView.setProgressBar(R.id.pb_downloadProgress, 100, progress, false);
                	nm.notify(mNotiId, mNotification);
            	
				break;

            case HTML_DOWN_LOAD_STATE_SUCCESS:
            	
            	mNotification.contentView.setTextViewText(R.id.tv_downloadStatusText, "download complete...");
            	mNotification.contentView.setProgressBar(R.id.pb_downloadProgress, 100, 100, false);
                
                nm.notify(mNotiId, mNotification);
                
                // The full bar is posted and the notification is then removed right away, so the
                // Toast is what the user sees.
                nm.cancel(mNotiId);
                
                Toast.makeText(getApplicationContext(), "download success...", Toast.LENGTH_SHORT).show();
               
               break;

            case HTML_DOWN_LOAD_STATE_FAIL:
            		// The notification stays up with the bar held at the last percentage reached.
            		mNotification.contentView.setTextViewText(R.id.tv_downloadStatusText, "download failure. retry please");
            		mNotification.contentView.setProgressBar(R.id.pb_downloadProgress, 100, progress, false);
            		
            		nm.notify(mNotiId, mNotification);
            		
                break;

            default:
                break;
        }
	    }
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        
        mHandler = new HtmlDownloadHandler();        

        nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        
        mNotification = new Notification(R.drawable.ic_menu_download, "download init", System.currentTimeMillis());
        
        
        
    }
	public static int getHtmlDownState() {
		return HTML_DOWN_load_state;
	}
	public synchronized static void setHtmlDownState(int html_down_load_state) {
		HTML_DOWN_load_state = html_down_load_state;
	}

	/**
	 * Called on the worker thread with the intent that started the service;
	 * starts the download on a separate thread and waits for it to finish.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		mHtmlVersion = intent.getStringExtra("HTML_VERSION");
		mDownLoadUrl= intent.getStringExtra("HTML_DOWNLOAD_URL");
		
		// Joining keeps onHandleIntent busy until the download thread ends, so the IntentService
		// takes the next queued intent only after that.
		HtmlDownloadProcess htmlDownLoadProcess = new HtmlDownloadProcess();
	    Thread t = new Thread(htmlDownLoadProcess);
	    t.start();
	    try {
	    	t.join();
	    } catch (InterruptedException e) {
	    	// Restores the interrupt flag and returns without waiting; the download thread keeps
	    	// running by itself.
	    	Thread.currentThread().interrupt();
	    }
	    
	}

	
	
	private class HtmlDownloadProcess implements Runnable {
	    public HtmlDownloadProcess() {
	        // no data to initialize
	    }
	    
	    public void run() {
	       
	        
	    	 setHtmlDownState(HTML_DOWN_LOAD_STATE_START);
	    	 
	          // With auto-cancel, tapping the notification also dismisses it.
	          mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
  			Message msg = mHandler.obtainMessage();
    		msg.what = HTML_DOWN_LOAD_STATE_START;
    		msg.arg1 = 0;
    		
    		mHandler.sendMessage(msg);
	    	 
	    	 InputStream input = null;
	    	 OutputStream output = null;
  			int count;
  			int progress = 0;
  			
	         try {
	            
	             Log.d("download", "htmlVersion=>" + mHtmlVersion);
	             Log.d("download", "url=>" + mDownLoadUrl);
	             
	             
	             URL url = new URL(mDownLoadUrl);
			     // The content length is read from this first connection, but the bytes come from
			     // a second stream opened by openStream.
			     URLConnection conexion = url.openConnection();
			     conexion.connect();
			     
			     int lenghtOfFile = conexion.getContentLength(); 
			     
			     input = new BufferedInputStream(url.openStream());
			     
			     String storageRootDir = PuddingSettings.CACHE_ROOT_DIR;
			     String sourceZipFileName = "HTMLFiles.zip";
			     String zipFilePathTarget = storageRootDir + "/" + "puddingTo";
			     String sourceTargetFilePath = storageRootDir + "/" + "puddingTo" + "/" + sourceZipFileName;
			     
			     new File(zipFilePathTarget).mkdirs();
			     // The zip is written to CACHE_ROOT_DIR/puddingTo/HTMLFiles.zip, and
			     // FileOutputStream replaces any earlier file there.
			     output = new FileOutputStream(sourceTargetFilePath);
			     
			     byte data[] = new byte[8048];
			     
			     long total = 0;
			     
			     while ((count = input.read(data)) != -1) {
            	
	            	total += count;
	            	
	            	// Percentage so far: 40000 of 200000 bytes gives 20, which passes the
	            	// multiple-of-10 test and posts ING. A later chunk reaching 41000 also gives
	            	// 20 and posts again.
	            	progress = (int)(total * 100 / lenghtOfFile);
	            	if ( (progress % 10) == 0)
	            	{

	        			msg = mHandler.obtainMessage();
	            		
	            		setHtmlDownState(HTML_DOWN_LOAD_STATE_ING);
	            		
	            		msg.what = HTML_DOWN_LOAD_STATE_ING;
	            		msg.arg1 = progress;
	            		
	            		mHandler.sendMessage(msg);
	            	}
	                output.write(data, 0, count);
	            }
			    // The file is flushed and closed before unpacking so that the archive on disk is
			    // complete.
			    output.flush();
				output.close();
				input.close();
				
				Log.d("html", "getOSSDK=>" + PuddingUtil.getOSSDK());
				
				// falls back to 8 when the SDK version cannot be parsed
				int osSdk = 8;
				try
				{
					osSdk = Integer.parseInt(PuddingUtil.getOSSDK());
				}
				catch (Exception e) {
				}
				
				boolean bResult = false;
				
				String destinationZipLocalPath="";
				
				// Below SDK 12, including the fallback value 8, the archive goes through
				// FileUtil.copySdcardZipFileToLocalFileByExtract into the app's private files
				// directory. From 12 on, FileUtil.unzip works on it in the puddingTo directory
				// where it was saved.
				if (osSdk < 12)
				{
					destinationZipLocalPath = getApplicationContext().getFilesDir().getAbsolutePath();
				}
				else
				{
					destinationZipLocalPath = zipFilePathTarget;
				}
				
				
				
				
				File destinationFile = new File(destinationZipLocalPath);
				if (!destinationFile.exists()) {
					
					destinationFile.mkdirs();
				}
				if (osSdk < 12)
				{
					bResult = FileUtil.copySdcardZipFileToLocalFileByExtract(getApplicationContext(), sourceTargetFilePath, sourceZipFileName, destinationZipLocalPath);
				}
				else
				{
					bResult = FileUtil.unzip(getApplicationContext(), destinationZipLocalPath, sourceZipFileName);
				}
				
				if (bResult)
				{
					// The version is recorded only when unpacking reports success, so a failed
					// attempt leaves the previous version in the preferences.
					PuddingPreference.setCurrentHtmlVersion(mHtmlVersion);
					
					File f;
					f = new File(sourceTargetFilePath);
					if (f.exists())
					{
						f.delete();
					}
					
					// On SDK 12 and above this path names the same file as sourceTargetFilePath,
					// so it is already gone and the exists check skips it.
					f = new File(destinationZipLocalPath + "/" + sourceZipFileName);
					if (f.exists())
					{
						f.delete();
					}
					
					Log.d("download", "success=>" + PuddingPreference.getCurrentHtmlVersion());
					setHtmlDownState(HTML_DOWN_LOAD_STATE_SUCCESS);
					msg = mHandler.obtainMessage();
	        		msg.what = HTML_DOWN_LOAD_STATE_SUCCESS;
	        		msg.arg1 = progress;
	        		
	        		mHandler.sendMessage(msg);
				}
				else
				{
					setHtmlDownState(HTML_DOWN_LOAD_STATE_FAIL);
					msg = mHandler.obtainMessage();
	        		msg.what = HTML_DOWN_LOAD_STATE_FAIL;
	        		msg.arg1 = progress;
	        		
	        		mHandler.sendMessage(msg);
				}
	            
	        }
	        
	        catch (Exception e) {
	            	Log.e(e.getMessage(), e);

	            setHtmlDownState(HTML_DOWN_LOAD_STATE_FAIL);
	            msg = mHandler.obtainMessage();
        		msg.what = HTML_DOWN_LOAD_STATE_FAIL;
        		msg.arg1 = progress;
        		
        		mHandler.sendMessage(msg);
	        } 
	        
	        finally { 

				//Close all streams
				try {
					// On the normal path both streams were already closed above; closing them
					// again here covers exits through the catch, and errors from close are
					// ignored.
					if (output != null)
					{
						output.close();
					}
				} catch (Exception e) { }

				try {
					if (input != null)
					{
						input.close();
					}
				} catch (Exception e) { } 
	
				
			}

	    }
	}
	/**
	 * Keeps a message and shows it as a short Toast when run.
	 */
	private class DisplayToast implements Runnable {
	    String mText;

	    public DisplayToast(String text) {
	        mText = text;
	    }

	    public void run() {
	        Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
	    }
	}
	
	
	    
	@Override
    public IBinder onBind(Intent intent) {
        // Binding clients get an HtmlDownLoadBinder. Its getService is package-private, so only
        // classes in this package can reach the service instance through it.
        return mHtmlDownloadBinder;
    }

    public class HtmlDownLoadBinder extends Binder {
        HtmlDownLoadService getService(){
            // Return this service instance so clients can call public methods
            return HtmlDownLoadService.this;
        }
    }

    private final IBinder mHtmlDownloadBinder = new HtmlDownLoadBinder();
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d("startId=>" + startId);
    	
    	// Every start after the first asks stopSelf for its own id, which stops the service only
    	// if no newer start has arrived. The intent is still passed to super, which queues it for
    	// onHandleIntent.
    	if (startId > 1)
    	{
    		stopSelf(startId);
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed
      Log.d("onDestroy");
      super.onDestroy();
    }
}
