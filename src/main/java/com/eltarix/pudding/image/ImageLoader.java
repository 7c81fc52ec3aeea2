/*
 * Decodes images on a fixed thread pool and reports each result to the given Handler as a Message.
 * A caller builds the loader from a URL array, an Image list or a single URL, then calls the
 * matching process method, which queues one ImageDecoder per image and, for the batch and single
 * forms, shuts the pool down after queuing. Each decoder loads a Bitmap through ImageCache and
 * sends either the bitmap or a PuddingNetException, with the image index in arg1 and the loading
 * type in arg2. All decoders share the completion counter and the failure index list held by the
 * outer loader.
 */
package com.eltarix.pudding.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.data.Image;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.util.PLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final PLog Log = new PLog(TAG);
	
	/**
	 * Created in every constructor; once shut down it rejects new tasks, and the process methods
	 * catch that rejection and call shutdownNow.
	 */
	ExecutorService mExecutorService = null;
	private static final int THREAD_POOL_SIZE = 2;
	Handler mHandler = null;
	
	String[] mLoadUrls = null;
	/**
	 * Read only by the constructors, so changing it through the setter after construction does not
	 * resize the pool.
	 */
	int mDefaultThreadPoolSize = THREAD_POOL_SIZE;
	
	/**
	 * Stays null until the first failure, so the getter returns null when every load succeeded.
	 */
	List<Integer> mFailLoadIndexList = null;
	ImageCache mImageCache = null;
	
	/**
	 * Used only by processImageDecodeSingle, together with mLoadIndex.
	 */
	String mSingleLoadUrl = "";
	int mLoadIndex = 0;
	/*
	 * 멀티 로드를 기본으로 처리하고 싱글 로드는 별도의 플래그를 이용할 수 있도록 한다.
	 * */
	public static final int IMAGE_LOAING_SINGLE_TYPE = 1;
	/**
	 * Default loading type of each decoder, sent back in arg2 so the handler can tell batch
	 * results from single ones.
	 */
	public static final int IMAGE_LOAING_MULTI_TYPE = 2;
	
	boolean mIsLoaderComplete = false;
	/**
	 * Incremented once per finished or skipped URL and compared with mLoadUrls.length in
	 * isLoaderComplete.
	 */
	int mLoaderCompleteCount = 0;
	List<Image> mImageList = null;
	
	/**
	 * 생성자 함수
	 * @param handler
	 */
	public ImageLoader(Handler handler,int threadPoolSize){
		this.mHandler = handler;
		// Leaves mLoadUrls and mImageList null, so this form suits the per-URL processImageDecode
		// overload, which never shuts the pool down and can be called repeatedly.
		mExecutorService = Executors.newFixedThreadPool(threadPoolSize);
		mImageCache = ImageCache.getInstance();
	}
	
	public ImageLoader(Handler handler , String loadUrl ,int loadIndex){
		this.mHandler = handler;
		mSingleLoadUrl = loadUrl;
		mLoadIndex = loadIndex;
		mExecutorService = Executors.newFixedThreadPool(1);
		mImageCache = ImageCache.getInstance();
	}
	
	public ImageLoader(Handler handler,List<Image> list,int threadPoolNum) {
		this.mHandler = handler;
		this.mImageList = list;
		mDefaultThreadPoolSize = threadPoolNum;
		mExecutorService = Executors.newFixedThreadPool(mDefaultThreadPoolSize);
		mImageCache = ImageCache.getInstance();
	}
	/**
	 * 생성자 함수
	 * @param handler
	 * @param loadUrls
	 */
	public ImageLoader(Handler handler, String[] loadUrls) {
		this.mHandler = handler;
		this.mLoadUrls = loadUrls;
		mExecutorService = Executors.newFixedThreadPool(mDefaultThreadPoolSize);
		mImageCache = ImageCache.getInstance();
	}
	
	public ImageLoader(Handler handler, String[] loadUrls, int threadPoolNum) {
		this.mHandler = handler;
		this.mLoadUrls = loadUrls;
		mDefaultThreadPoolSize = threadPoolNum;
		mExecutorService = Executors.newFixedThreadPool(mDefaultThreadPoolSize);
		mImageCache = ImageCache.getInstance();
	}
	private String mRelationship ;
	/**
	 * The posPerson value picks the success message codes in ImageDecoder.run: "my/notice",
	 * "follower", "subPhoto" or "subProfile".
	 */
	public ImageLoader(Handler handler, String[] loadUrls, int threadPoolNum, String posPerson) {
		this(handler,loadUrls,threadPoolNum);
		/*
		 * 결과 메시지 종류를 정하는 구분 값
		 */
		this.mRelationship = posPerson;
		
	}

	/**
	 * Queues one decoder per Image, using each Image's own index rather than its list position; a
	 * null or empty list queues nothing and leaves the pool running.
	 */
	public void processImageRecoveryDecode(int storageIndex, int imgType)throws Exception{
		try{
			if(mImageList != null && mImageList.size() > 0){
				for(int j=0; j < mImageList.size(); j++)
				{
					Image image = mImageList.get(j);
					mExecutorService.execute(new ImageDecoder(image.getUrl(), image.getIndex(), storageIndex, imgType));
				}
				mExecutorService.shutdown();
			}
		}catch (Exception e) {
			mExecutorService.shutdownNow();
		}
		
		
	}
	public void processImageDecode(int storageIndex)throws Exception {
		processImageDecode(storageIndex,0);
	}
	
	/**
	 * 이미지 디코딩 쓰레드 생성 및 시작함수,항상 시작 위치는 0번으로 고정
	 * @param storageIndex
	 */
	public void processImageDecode(int storageIndex ,int imgType)throws Exception {
		
		try{
			// Null or empty URLs are skipped and counted as done, and j is still passed as the
			// index, so arg1 always matches the position in mLoadUrls.
			for(int j=0; j < mLoadUrls.length; j++)
			{
				if(mLoadUrls[j] != null && mLoadUrls[j].length() > 0)	mExecutorService.execute(new ImageDecoder(mLoadUrls[j], j, storageIndex,imgType));
				else setLoaderCompleteCount();
			}
			// shutdown lets the queued decoders finish but rejects later tasks, so this loader
			// handles one batch.
			mExecutorService.shutdown();
		}catch (Exception e) {
			mExecutorService.shutdownNow();
		}
		
	}
	
	/**
	 * 싱글로드
	 * @param storageIndex
	 */
	public void processImageDecodeSingle(int storageIndex)throws Exception {
		processImageDecodeSingle(storageIndex,0);
	}
	
	/**
	 * 싱글로드
	 * @param storageIndex
	 * @param imgType
	 * @throws Exception
	 */
	public void processImageDecodeSingle(int storageIndex,int imgType)throws Exception
	{
		try{
			// The literal 1 equals IMAGE_LOAING_SINGLE_TYPE, so this result arrives with arg2 ==
			// 1.
			mExecutorService.execute(new ImageDecoder(mSingleLoadUrl, mLoadIndex, storageIndex, imgType,1));
			mExecutorService.shutdown();
		}catch (Exception e) {
			mExecutorService.shutdownNow();
		}
		
	}
	
	/**
	 * 지정한 URL과 위치의 이미지를 디코딩한다
	 * @param storageIndex
	 * @param imgType
	 * @param loadUrl
	 * @param loadIndex
	 * @throws Exception
	 */
	public void processImageDecode(int storageIndex,int imgType,String loadUrl,int loadIndex)throws Exception {
		try{
			// No shutdown here, so several URLs can be queued one call at a time on the same pool.
			mExecutorService.execute(new ImageDecoder( loadUrl, loadIndex, storageIndex, imgType));
		}catch (Exception e) {
			mExecutorService.shutdownNow();
		}
		
	}

	/**
	 * 이미지 디코딩 쓰레드
	 */
	public class ImageDecoder implements Runnable {
		
		// 변수
		String mLoadUrl = null;
		int mLoadIndex = 0;
		int mStorageIndex = 0;
		
		int mImageType = 0;
		int mImageLoadngType = ImageLoader.IMAGE_LOAING_MULTI_TYPE;
		
		public ImageDecoder(String loadUrl, int loadIndex, int storageIndex,int imgType) {
			this.mLoadUrl = loadUrl;
			this.mLoadIndex = loadIndex;
			this.mStorageIndex = storageIndex;
			this.mImageType = imgType;
		}
		
		/**
		 * 단일이미지 로드
		 * @param loadUrl
		 * @param loadIndex
		 * @param storageIndex
		 * @param imgType
		 * @param imgLoadngType
		 */
		public ImageDecoder(String loadUrl, int loadIndex, int storageIndex,int imgType,int imgLoadngType) {
			this.mLoadUrl = loadUrl;
			this.mLoadIndex = loadIndex;
			this.mStorageIndex = storageIndex;
			this.mImageType = imgType;
			this.mImageLoadngType = imgLoadngType;
		}

		@Override
		public void run() {
			try {
				// A null bitmap is turned into a PuddingNetException with code "2005", so it is
				// reported on the failure path.
				Bitmap bitmap = ImageCache.loadImage(mLoadUrl,mStorageIndex,mImageType);
				if(bitmap == null){
					throw new PuddingNetException("2005", "bitmap is null=>"+mLoadUrl+"--"+mStorageIndex+":"+mImageType);
				}				
								
				Message msg = mHandler.obtainMessage();
				// storageIndex 0 selects the photo codes and any other value the profile codes; a
				// null or unmatched mRelationship falls back to the plain success code, so
				// "subProfile" with storageIndex 0 gives IMAGE_PHOTO_DECODING_SUCCESS.
				if(mStorageIndex == 0)
				{
					if(mRelationship == null){
						msg.what = PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS;
					}else if(mRelationship.equals("my/notice")){
						msg.what = PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS;
					}else if(mRelationship.equals("follower")){
						msg.what = PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS_NEWS_FOLLOWER;
					}else if(mRelationship.equals("subPhoto")){
						msg.what = PuddingSettings.IMAGE_SUB_PHOTO_DECODING_SUCCESS_NEWS_FOLLOWER;
					}else{
						msg.what = PuddingSettings.IMAGE_PHOTO_DECODING_SUCCESS;
					}
					msg.arg1 = mLoadIndex;
					msg.arg2 = mImageLoadngType;
					msg.obj = bitmap;
					mHandler.sendMessage(msg);
				}
				else 
				{
					if(mRelationship == null){
						msg.what = PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS;
					}else if(mRelationship.equals("my/notice")){
						msg.what = PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS;
					}else if(mRelationship.equals("follower")){
						msg.what = PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS_NEWS_FOLLOWER;
					}else if(mRelationship.equals("subProfile")){
						msg.what = PuddingSettings.IMAGE_SUB_PROFILE_DECODING_PHOTO_SUCCESS_NEWS_FOLLOWER;
					}else{
						msg.what = PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_SUCCESS;
					}
					msg.arg1 = mLoadIndex;
					msg.arg2 = mImageLoadngType;
					msg.obj = bitmap;
					mHandler.sendMessage(msg);
				}				
				
			} catch (Exception ex) {
				// Any other exception is wrapped with code "1000" and the original message, so the
				// handler always receives a PuddingNetException in obj.
				PuddingNetException nex = null;
				if(ex instanceof PuddingNetException){
					nex = (PuddingNetException)ex;
				}else{
					nex = new PuddingNetException("1000", ex.getMessage());
				}
				if (mFailLoadIndexList == null) {
					mFailLoadIndexList = new ArrayList<Integer>();
				}
				mFailLoadIndexList.add(mLoadIndex);
				Message msg = mHandler.obtainMessage();
				// Failure codes depend only on storageIndex, not on mRelationship.
				if(mStorageIndex == 0){
					msg.what = PuddingSettings.IMAGE_PHOTO_DECODING_FAIL;
					
					msg.arg1 = mLoadIndex;
					msg.arg2 = mImageLoadngType;
					msg.obj = nex;
					mHandler.sendMessage(msg);
				}
				else {
					msg.what = PuddingSettings.IMAGE_PROFILE_DECODING_PHOTO_FAIL;
					msg.arg1 = mLoadIndex;
					msg.arg2 = mImageLoadngType;
					msg.obj = nex;
					mHandler.sendMessage(msg);
				}				
			}
			finally{
				// Runs after success and after failure, so each queued decoder adds exactly one to
				// the count.
				setLoaderCompleteCount();
			}
			
		}
		
	}
	
	public interface ImageDecoderListener {
		public void processResult(Handler handler);
	}
	
	/**
	 * Synchronized because decoders finish on different pool threads and the increment is not
	 * atomic.
	 */
	private synchronized void setLoaderCompleteCount(){
		mLoaderCompleteCount++;
	}
	
	public boolean isLoaderComplete(){
		// Only URL-array loaders can report completion; with mLoadUrls null this returns false.
		// Example: three URLs with one empty give one immediate count plus two from decoders,
		// reaching 3.
		return mLoadUrls != null && mLoadUrls.length == mLoaderCompleteCount ? true : false;
	}

	public int getmDefaultThreadPoolSize() {
		return mDefaultThreadPoolSize;
	}

	public void setDefaultThreadPoolSize(int mDefaultThreadPoolSize) {
		this.mDefaultThreadPoolSize = mDefaultThreadPoolSize;
	}

	public List<Integer> getFailLoadIndexList() {
		return mFailLoadIndexList;
	}

	
}
