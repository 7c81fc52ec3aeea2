/*
 * Uploads one local file at a time to the server as a multipart POST on a background AsyncTask,
 * and reports each stage to a caller's Handler as messages. Upload records the file key, posts a
 * start message and runs FileUploadTask. The task either sends only metadata through
 * PuddingUploadApi, when CheckMetaUploadData accepts the file data, or streams the file with form
 * fields while publishing a percentage. Every message passes through the private callbackHandler,
 * which copies it onto the caller's handler until Release clears that handler. performRequest is a
 * separate path: it runs a form-encoded request on the calling thread with the Apache HttpClient
 * and reports the body or the error through the same handler.
 */
package com.eltarix.pudding.net;

import android.app.PendingIntent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.PuddingApi;
import com.eltarix.pudding.api.PuddingUploadApi;
import com.eltarix.pudding.data.PhotoUploadData;
import com.eltarix.pudding.data.UploadData;
import com.eltarix.pudding.data.UploadMode;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PuddingUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Holds one upload at a time. uploadTaskObj, currentKey, currentMode and currentUploadPath
 * describe the latest upload, and each Upload call replaces them.
 */
public class FileUploader {

	/**
	 * The message codes sent below: 0 start, 1 progress (arg1 percent), 2 upload done, 3 error,
	 * 4 failed or cancelled, which also drops the rest of the queue. Start and failure messages
	 * carry the UploadData.
	 */
	public static final int RESPONSE_UPLOAD_START = 0;
	public static final int RESPONSE_UPLOAD_PROGRESS = 1;
	public static final int RESPONSE_UPLOAD_COMPLETE = 2;
	public static final int RESPONSE_UPLOAD_ERROR = 3;
	public static final int RESPONSE_UPLOAD_ERROR_ALL = 4;

	/**
	 * Codes for the method argument of performRequest, whose switch handles only these four
	 * values.
	 */
	public class HttpMethodType
	{
		public static final int POST = 0;
		public static final int GET = 1;
		public static final int PUT = 2;
		public static final int DELETE = 3;
	}
	
	/**
	 * Both values are in milliseconds, 15 seconds each, and performRequest also uses them for its
	 * socket and connect timeouts.
	 */
	private final static int CONNECT_TIMEOUT = 15 * 1000;
	private final static int READ_TIMEOUT = 15 * 1000;
	
	private static final String CRLF = "\r\n";
	private static final String twoHyphens = "--";
	/**
	 * Separates the multipart parts. Each part and the closing line put two hyphens before it, and
	 * the closing line also adds two after it.
	 */
	private static final String boundary =  "----------------------------kth-pudding-dudgh";

	/**
	 * Set to the file's local path when the task runs, cleared by ClearResponseUI, and read
	 * through getCurrentPath.
	 */
	private String currentUploadPath = null;
	private FileUploadTask uploadTaskObj = null;

	/**
	 * State of the current upload: 0 before it starts, 1 while the file is sent, then an
	 * UploadMode or RESPONSE_UPLOAD_ code. On failure it becomes the message code sent to the
	 * caller.
	 */
	private int currentMode = 0;
	
	/**
	 * The caller's handler, which receives a copy of every message. Release sets it to null so
	 * that later messages are dropped.
	 */
	private Handler handler;

	/**
	 * File key of the upload in progress. Upload sets it, and the task resets it to -1 when it
	 * finishes or is cancelled.
	 */
	private long currentKey = 0;
	
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {  
        public boolean verify(String hostname, SSLSession session) {  
            return true;  
        }
    };
    
	public FileUploader(Handler handler) {
		synchronized (this) {
			this.handler = handler;
		}
	}

	/**
	 * Created when the FileUploader is built, so that thread needs a Looper. handleMessage copies
	 * what, arg1, arg2 and obj into a fresh message for the caller, because a Message that is
	 * being dispatched can't be sent again.
	 */
	private Handler callbackHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try
			{
				synchronized (this) {	
					if (handler != null) {				
						Message message = handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
						handler.sendMessage(message);
					}
				}
			}
			catch(Exception e)
			{
				
			}
			
			// Returning false lets Handler's own handleMessage run as well, and that method does
			// nothing for a plain Handler.
			return false;
		}
	});
	
	/**
	 * The start message is queued before the task runs, so the caller sees it before any progress.
	 * An earlier task object is replaced without being cancelled, and info.fileData must be
	 * non-null here.
	 */
	public void Upload(UploadData info)
	{		
		currentKey = info.fileData.getFileKey();
		callbackHandler.obtainMessage(RESPONSE_UPLOAD_START, info).sendToTarget();
		uploadTaskObj = new FileUploadTask();
		// Set before execute so that onCancelled can report this data even if doInBackground never
		// ran.
		uploadTaskObj.currentUploadData = info;
		uploadTaskObj.execute(info);
		
	}
	
	/**
	 * Cancels with interruption and queues MODE_CANCEL_REQ. If the task hasn't finished yet, its
	 * onCancelled then also sends RESPONSE_UPLOAD_ERROR_ALL with the upload data. Does nothing
	 * when no task is held.
	 */
	public void Cancel()
	{		
		if(uploadTaskObj != null)
		{
			uploadTaskObj.cancel(true);
			callbackHandler.obtainMessage(UploadMode.MODE_CANCEL_REQ).sendToTarget();
			uploadTaskObj = null;
		}

	}
	
	/**
	 * Detaches the caller before cancelling, so the message from onCancelled reaches no one.
	 */
	public void Release()
	{
		synchronized (this) {
			handler = null;
		}
		if(uploadTaskObj != null)
		{
			uploadTaskObj.cancel(true);
			uploadTaskObj = null;
		}
	}
	
	/**
	 * Drops the messages still queued for the caller, such as late progress after an error, and
	 * clears the current upload's path and mode.
	 */
	public void ClearResponseUI()
	{
		callbackHandler.removeCallbacksAndMessages(null);
		currentUploadPath = null;
		currentMode = 0;
	}
	
	public String getCurrentPath()
	{
		return currentUploadPath;
	}
	public int getCurrentMode()
	{
		return currentMode;
	}
	
	/**
	 * True only while the key matches the latest Upload and a task object is still held. Once the
	 * task ends, currentKey is -1 and stops matching.
	 */
	public boolean checkUploadSameData(long key)
	{	
		return currentKey == key && uploadTaskObj != null;
	}
	
	/**
	 * Writes one text part: boundary line, Content-Disposition header, blank line, value and CRLF.
	 * writeBytes keeps only the low byte of each char, so only ASCII values arrive intact.
	 * Failures are logged and writing carries on.
	 */
	private void writeFormField(DataOutputStream dos, String fieldName, String fieldValue)
	{
		try {
			dos.writeBytes(twoHyphens + boundary + CRLF);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + CRLF);
			dos.writeBytes(CRLF);
			dos.writeBytes(fieldValue);
			dos.writeBytes(CRLF);
		} catch (Exception e) {
			Log.e("UPLOAD", "WRITE FORM DATA ERROR : " + e.getMessage());
		}
	}
	
	/**
	 * Uses the same part layout, but writes the value as UTF-8 bytes so that non-ASCII text such
	 * as captions and place names survives.
	 */
	private void writeFormFieldUTF8(DataOutputStream dos, String fieldName, String fieldValue)
	{
		try {
			dos.writeBytes(twoHyphens + boundary + CRLF);
			dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + CRLF);
			dos.writeBytes(CRLF);
			dos.write(fieldValue.getBytes("UTF-8"));
			dos.writeBytes(CRLF);
		} catch (Exception e) {
			Log.e("UPLOAD", "WRITE FORM DATA ERROR : " + e.getMessage());
		}
	}
		
	/**
	 * Runs one upload. doInBackground returns the server's reply or null and leaves the reason for
	 * failure in currentMode. onPostExecute or onCancelled then turns that into one message for
	 * the caller. Each instance can be executed only once.
	 */
	private class FileUploadTask extends AsyncTask<UploadData, Integer, String>
	{
		/**
		 * Kept on the task so that onPostExecute and onCancelled can disconnect a connection that
		 * a failure left open.
		 */
		HttpURLConnection httpConnect = null;
		UploadData currentUploadData;
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, which then sets the mode to 1.
			currentMode = 0;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(UploadData... params) {
			// This system property turns off HTTP keep-alive for the whole process, not just for
			// this connection.
			System.setProperty("http.keepAlive", "false");
			
			String reValue = null;
			currentUploadPath = params[0].localPath;
			currentMode = 1;	
			currentUploadData = params[0];
			// A retry posts to the retry address and adds the caption and other metadata fields. A
			// first upload posts to the image address with only the account fields and the file.
			boolean uploadTry = currentUploadData.isRetry;
			// When this check passes, only metadata is sent and no file is streamed. The reply
			// from that call becomes the task's result.
			if(PuddingUploadApi.CheckMetaUploadData(currentUploadData.fileData)) {
				
				PhotoUploadData data = currentUploadData.fileData != null ? currentUploadData.fileData.getUploadData() : null;
				// A caption equal to this marker is cleared before sending, in both branches.
				if (data != null && data.getCaption() != null && data.getCaption().equals("/ET_TXT/")) {
					data.setCaption("");
				}
				
				try {
					currentMode = UploadMode.MODE_COMPLETE_REQ;
					// Tells the caller that the metadata request is starting, before the call
					// blocks.
					callbackHandler.obtainMessage(UploadMode.MODE_COMPLETE_REQ).sendToTarget();	

					reValue = PuddingUploadApi.getMetaDataUpload(currentUploadData.fileData);
				} catch (PuddingNetException e) {
					// reValue stays null, so onPostExecute sends RESPONSE_UPLOAD_ERROR with the
					// upload data.
					currentMode = RESPONSE_UPLOAD_ERROR;
					e.printStackTrace();
				}
			}
			else {
				PhotoUploadData data = currentUploadData.fileData != null ? currentUploadData.fileData.getUploadData() : null;
				if (data != null && data.getCaption() != null && data.getCaption().equals("/ET_TXT/")) {
					data.setCaption("");
				}
				
				try {
					
					Log.e("TEST_UPLOAD", "UPLOAD HTTP ADDRESS ::: " + PuddingApi.GET_RETRY_UPLOAD_URL());
					
					long beginms;
					
					File uploadFile = new File(params[0].localPath);
					beginms = System.currentTimeMillis();
					
					URL url;
					if (uploadTry) {						
						url = new URL(NetworkUtil.toServerUrl(PuddingApi.GET_RETRY_UPLOAD_URL()));
					}
					else {
						url = new URL(NetworkUtil.toServerUrl(PuddingApi.GET_IMAGE_UPLOAD_URL()));
						
						Log.e("TEST_UPLOAD_HTTP", "UPLOAD HTTP ADDRESS ::: " + PuddingApi.GET_IMAGE_UPLOAD_URL());	
					}
					
					// Both branches end with the same HttpURLConnection; the https branch only
					// casts through HttpsURLConnection.
					if(url.getProtocol().toLowerCase().equals("https"))
					{
						HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
						
						httpConnect = (HttpURLConnection) httpsConnection;	
					}
					else
					{
						httpConnect = (HttpURLConnection) url.openConnection();	
					}
					Log.e("TEST_UPLOAD", "API SERVER CONNECTION TIME(ms) :: " + Long.toString((System.currentTimeMillis() - beginms)));
					httpConnect.setRequestProperty("Accept-Language", PuddingSettings.getCurrentLanguage());
					httpConnect.setDoInput(true);
					httpConnect.setDoOutput(true);
					httpConnect.setUseCaches(false);
					httpConnect.setRequestMethod("POST");
					httpConnect.setConnectTimeout(CONNECT_TIMEOUT);
					httpConnect.setReadTimeout(READ_TIMEOUT);
					// Chunked streaming in 50 KB chunks sends the body as it is written, instead
					// of buffering the whole file to compute a Content-Length.
					httpConnect.setChunkedStreamingMode(50 * 1024);
					httpConnect.setRequestProperty("Connection", "Keep-Alive");
					httpConnect.setRequestProperty("Accept-Language", PuddingSettings.getCurrentLanguage());
					httpConnect.setRequestProperty("User-Agent", "pudding.to "+ PuddingSettings.getAppVersion() +"(android; android OS"+
							PuddingUtil.getOSVersion()+";"+PuddingSettings.getLocaleInfo());

					httpConnect.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

					DataOutputStream dataOutputStream = null;
					FileInputStream fileInputStream = null;
					
					try
					{						
						fileInputStream = new FileInputStream(uploadFile);
			
						int bytesRead, bytesAvailable, bufferSize, maxBufferSize;
						int totalBytesRead = 0;
						maxBufferSize = 1024;
						
						beginms = System.currentTimeMillis();
						
						// getOutputStream connects, so every request property must be set before
						// this line.
						dataOutputStream = new DataOutputStream(httpConnect.getOutputStream());
						
						// These five account fields are sent with every file upload, ahead of any
						// metadata and the file part.
						writeFormField(dataOutputStream, "uid", PuddingPreference.getUserId());
						writeFormField(dataOutputStream, "token", PuddingApi.getUserToken());
						writeFormField(dataOutputStream, "client_id", PuddingApi.getClientId());
						writeFormField(dataOutputStream, "timezone", PuddingUtil.getTimeZone());
						writeFormField(dataOutputStream, "image_size", String.valueOf(PuddingSettings.UPLOAD_IMAGE_SIZE));
						
						// TEXT로 업로딩 할때도 RETRY 로서 캡션전송
						if (uploadTry && currentUploadData.fileData.getUploadData().getCaption() != null) {
							PhotoUploadData pData = currentUploadData.fileData.getUploadData();
								
							writeFormFieldUTF8(dataOutputStream, "caption",  pData.getCaption());
							
							if(pData.getLocationName() != null && !pData.getLocationName().equals("")) {
								
								writeFormFieldUTF8(dataOutputStream, "location_id", pData.getLocationId());	// Location Id
								writeFormFieldUTF8(dataOutputStream, "location_name", pData.getLocationName());	// Location Name
							}
							// A latitude of -1 means no coordinates, so both latitude and
							// longitude are left out.
							if (pData.getLatitude() != -1) {
								writeFormField(dataOutputStream, "latitude", Double.toString(pData.getLatitude()));
								writeFormField(dataOutputStream, "longitude", Double.toString(pData.getLongitude()));									
							}
							
							if (pData.getMusicTitle() != null && !pData.getMusicTitle().equals("")) {
								writeFormFieldUTF8(dataOutputStream, "music_title", pData.getMusicTitle());
								writeFormFieldUTF8(dataOutputStream, "music_artist", pData.getMusicArtist());
							}
							writeFormField(dataOutputStream, "emotion_id", Integer.toString(pData.getEmotionId()));
							writeFormField(dataOutputStream, "filter_id", Integer.toString(pData.getFilterId()));
		
							// A site flag of 0 is sent as no, and any other value as yes.
							writeFormField(dataOutputStream, "site_facebook", (pData.isSiteFacebook() == 0) ? "no" : "yes");
							writeFormField(dataOutputStream, "site_twitter", (pData.isSiteTwitter() == 0) ? "no" : "yes");
							writeFormField(dataOutputStream, "site_flickr", (pData.isSiteFlicker() == 0) ? "no" : "yes");
							writeFormField(dataOutputStream, "site_tumblr", (pData.isSiteTumblr() == 0) ? "no" : "yes");	
							// Joins the user id and the file key, so user 42 with key 7 gives
							// 42_7.
							writeFormField(dataOutputStream, "fsid", PuddingPreference.getUserId()+"_"+currentUploadData.fileData.getFileKey());
						}
							
						// File part header: the file's name goes in the filename attribute, and
						// its raw bytes follow the blank line as application/octet-stream.
						dataOutputStream.writeBytes(twoHyphens + boundary + CRLF);
						dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + uploadFile.getName() + "\"" + CRLF);
						dataOutputStream.writeBytes("Content-Type: application/octet-stream" + CRLF);
						dataOutputStream.writeBytes(CRLF);
	
						// Reads at most 1024 bytes at a time, sized by available(). For a
						// 2500-byte file the reads are 1024, 1024 and 452, and progress goes 40,
						// 81, 100. The loop also ends once available() reports 0, since a
						// zero-length read returns 0.
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
					
						long totalSize = uploadFile.length();
						byte[] buffer = new byte[bufferSize];
	
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						int currentPercent = 0;
						// Checked before every chunk. The exception lands in the catch below,
						// which records RESPONSE_UPLOAD_ERROR_ALL.
						while (bytesRead > 0) {
							if(isCancelled())
								throw new PendingIntent.CanceledException();
							totalBytesRead += bytesRead;
							dataOutputStream.write(buffer, 0, bufferSize);
		
							bytesAvailable = fileInputStream.available();
							bufferSize = Math.min(bytesAvailable, maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
							
							currentPercent = (int)((double)totalBytesRead / (double)totalSize * 100);
							publishProgress(currentPercent);
		
							// cancel(true) can interrupt this sleep, which ends the upload through
							// the InterruptedException catch. One 1 KB chunk per at least 10 ms
							// caps the rate near 100 KB per second.
							Thread.sleep(10);
						}
	
						dataOutputStream.writeBytes(CRLF);
						// The boundary with trailing hyphens closes the multipart body.
						dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + CRLF);
	
						fileInputStream.close();
						fileInputStream = null;
						
						// size() counts every byte written through this stream, headers and file
						// together, for the log line below.
						long uploadLength = dataOutputStream.size();
						
						Log.e("TEST_UPLOAD", "API SERVER UPLOAD TIME(ms) :: " + Long.toString((System.currentTimeMillis() - beginms)) + " UPLOAD BYTE LENGTH :: " + uploadLength);
					
						
						if(isCancelled())
							throw new PendingIntent.CanceledException();
						
						
						// Closing the stream finishes the chunked body, and only then is the
						// response read.
						dataOutputStream.flush();
						dataOutputStream.close();	
						
						dataOutputStream = null;
	
						if(isCancelled())
							throw new PendingIntent.CanceledException();
						
						beginms = System.currentTimeMillis();
						// Only HTTP 200 yields a result. Any other status sets
						// RESPONSE_UPLOAD_ERROR and just logs the error body. If the task was
						// cancelled meanwhile, the body isn't read and reValue stays null.
						if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = httpConnect.getInputStream();
							if (!isCancelled()) {
								reValue = inputStreamToString(is);
							}
							is.close();
						} else {
							currentMode = RESPONSE_UPLOAD_ERROR;
							InputStream is = httpConnect.getErrorStream();			
							if (!isCancelled()) {
								String error = inputStreamToString(is);
								Log.e("FILE UPLOAD", "ERROR ::: " + error);
							}
							is.close();
						}
						Log.e("TEST_UPLOAD", "API SERVER RESPONSE TIME(ms) :: " + Long.toString((System.currentTimeMillis() - beginms)));
					} 
					catch (InterruptedException e) {
						// Interruption and cancellation both become RESPONSE_UPLOAD_ERROR_ALL.
						// Other exceptions reach the outer catch after finally closes the streams.
						currentMode = RESPONSE_UPLOAD_ERROR_ALL;
					}
					catch (PendingIntent.CanceledException e) {
						currentMode = RESPONSE_UPLOAD_ERROR_ALL;
					}
					finally
					{
						if(fileInputStream != null)
						{
							try {
								fileInputStream.close();
							} catch (Exception ignore) {
								// ignore
							}
						}
						
						if(dataOutputStream != null)
						{
							try {
								dataOutputStream.close();
							} catch (Exception ignore) {
								// ignore
							}
						}
						System.gc();
					}
					
					// Disconnects on the normal path. If an exception skips this line, httpConnect
					// stays set and onPostExecute or onCancelled disconnects it.
					if(httpConnect != null)
						httpConnect.disconnect();
	
					httpConnect = null;
					
				} 
				catch (Exception e) {
					// Any other failure, such as a malformed URL or an IOException, is logged and
					// marked RESPONSE_UPLOAD_ERROR.
					e.printStackTrace();
					currentMode = RESPONSE_UPLOAD_ERROR;
		
				}
				
				// A null result that no step marked as RESPONSE_UPLOAD_ERROR, and that didn't come
				// from cancellation, is reported as RESPONSE_UPLOAD_ERROR_ALL.
				if(reValue == null && currentMode != RESPONSE_UPLOAD_ERROR && !(isCancelled()))
					currentMode = RESPONSE_UPLOAD_ERROR_ALL;
	
			}
			
			System.gc();
			return reValue;
		}

		/**
		 * Runs on the main thread and passes the percent to the caller as arg1.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			callbackHandler.obtainMessage(RESPONSE_UPLOAD_PROGRESS, progress[0], 0).sendToTarget();			
		}
		
		/**
		 * A non-null result goes out as RESPONSE_UPLOAD_COMPLETE for a retry, or as
		 * MODE_FILE_UPLOAD for a first upload. A null result is sent with currentMode as the code
		 * and the upload data as obj. For example, a server 500 leaves currentMode at 3, so the
		 * caller gets RESPONSE_UPLOAD_ERROR.
		 */
		@Override
		protected void onPostExecute(String reValue) {
			if(reValue != null)
			{
				if(currentUploadData.isRetry) {					
					callbackHandler.obtainMessage(RESPONSE_UPLOAD_COMPLETE, reValue).sendToTarget();
				}
				else {
					currentMode = UploadMode.MODE_FILE_UPLOAD;
					callbackHandler.obtainMessage(UploadMode.MODE_FILE_UPLOAD, reValue).sendToTarget();
				}
			}
			else
			{
				if(httpConnect != null)
				{
					httpConnect.disconnect();
					httpConnect = null;
				}
				
				Message msg = callbackHandler.obtainMessage(currentMode, currentUploadData);			
				msg.sendToTarget();		
			}
			// With the key at -1, checkUploadSameData no longer matches this upload.
			currentUploadData = null;
			currentKey = -1;
			super.onPostExecute(reValue);
		}
		/**
		 * Runs instead of onPostExecute after cancel. It always reports RESPONSE_UPLOAD_ERROR_ALL
		 * with the upload data, which the caller sees unless Release has already detached its
		 * handler.
		 */
		@Override
		protected void onCancelled() {
			currentMode = RESPONSE_UPLOAD_ERROR_ALL;
			if(httpConnect != null)
			{
				httpConnect.disconnect();
				httpConnect = null;
			}
			Message msg = callbackHandler.obtainMessage(currentMode, currentUploadData);			
			msg.sendToTarget();	
			currentUploadData = null;
			currentKey = -1;
			super.onCancelled();
		}
		
	}
	
	/**
	 * Turns a response into one message. A 200 with a body gives RESPONSE_UPLOAD_COMPLETE with the
	 * text; anything else gives RESPONSE_UPLOAD_ERROR with the reason phrase or the exception
	 * message. It always returns null, so results arrive only as messages.
	 */
	final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) {
			HttpEntity entity = null;
			String reValue = null;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {				
				entity = response.getEntity();				
			}
				
			if (entity != null) {
				try {
					reValue = inputStreamToString(entity.getContent());
					callbackHandler.obtainMessage(RESPONSE_UPLOAD_COMPLETE, reValue).sendToTarget();
				} catch (IOException e) {
					callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, e.getMessage()).sendToTarget(); 
				}
			} else {
				callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, response.getStatusLine().getReasonPhrase()).sendToTarget(); 
			}

			return null;
		}
	};
	
	/**
	 * Joins the lines without their line breaks, so a body of "a", newline, "b" becomes "ab".
	 * Returns null for a null stream. Decodes with the platform default charset and closes the
	 * stream when done.
	 */
	public String inputStreamToString(InputStream in) throws IOException {
		if (in != null) {
			InputStreamReader tmp = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(tmp);
			StringBuilder sb = new StringBuilder();
			String str;
			while ((str = reader.readLine()) != null) {
				sb.append(str);
			}

			tmp.close();
			reader.close();
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Builds and runs one request on the calling thread and reports the outcome through
	 * responseHandler. POST and PUT send the values as a UTF-8 form body, GET appends them to the
	 * query, and DELETE ignores them.
	 */
	public void performRequest(String serviceAddress, List<NameValuePair> values, int method) {
		
		HttpParams httpParameters = new BasicHttpParams();
		
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(httpParameters, READ_TIMEOUT);
		
		DefaultHttpClient client = null;
		client = new DefaultHttpClient(httpParameters);
		
		HttpRequestBase method_obj = null;

		switch (method) {
		case HttpMethodType.POST:
			method_obj = new HttpPost(serviceAddress);
			if (values != null) {
				try {					
					((HttpPost) method_obj).setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, e.getMessage()).sendToTarget();
				}
			}			
			break;

		case HttpMethodType.GET:

			String address = serviceAddress;
			if (values != null) {
				// For example, values a=1,b=2 give "?dumy=1&a=1&b=2". Names and values are
				// URL-encoded as UTF-8.
				address += "?dumy=1";
				Iterator<NameValuePair> iter = values.iterator();
				while (iter.hasNext()) {
					NameValuePair param = (NameValuePair) iter.next();
					try {
						address += "&" + URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, e.getMessage()).sendToTarget();
					}
				}
			}

			method_obj = new HttpGet(address);	
			break;
			
		case HttpMethodType.PUT:			
			method_obj = new HttpPut(serviceAddress);
			if (values != null) {
				try {					
					((HttpPut) method_obj).setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, e.getMessage()).sendToTarget();
				}
			}			
			break;
		case HttpMethodType.DELETE:
			method_obj = new HttpDelete(serviceAddress);
			break;
		}

		// Every method gets both headers, GET and DELETE included.
		method_obj.setHeader("Accept", "application/json");
		method_obj.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		// Clears the caller's list only after its pairs have been encoded into the entity or the
		// address, so the request is unaffected.
		if (values != null) {
			values.clear();
		}
		execute(client, method_obj);
	}

	/**
	 * Any failure during the request becomes a local 500 response whose reason phrase is the
	 * exception message. Because its status isn't 200, responseHandler sends RESPONSE_UPLOAD_ERROR
	 * with that message.
	 */
	private void execute(HttpClient client, HttpRequestBase method) {
		BasicHttpResponse errorResponse = new BasicHttpResponse(
				new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");

		try {
			client.execute(method, responseHandler);
		} catch (Exception e) {
			errorResponse.setReasonPhrase(e.getMessage());
			try {
				responseHandler.handleResponse(errorResponse);
			} catch (Exception ex) {
				callbackHandler.obtainMessage(RESPONSE_UPLOAD_ERROR, ex.getMessage()).sendToTarget();
			}
		}
	}
}
