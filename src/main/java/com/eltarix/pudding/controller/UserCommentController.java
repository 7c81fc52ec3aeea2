/*
 * Runs comment fetches, comment writes and comment deletes on background threads, and reports each
 * outcome to the Handler given to the constructor as a Message whose what is a PuddingSettings
 * code. Each request method builds a Runnable (CommentThread, CommentWriteThread or
 * CommentDeleteThread), starts it on a new Thread and returns at once, so results arrive only
 * through the handler. After a fetch or a write succeeds, the worker builds an ImageLoader for the
 * profile pictures and stores it in the shared imageLoader field, which isImageLoadingComplete
 * reads. That field holds whichever loader a worker assigned last.
 */
package com.eltarix.pudding.controller;

import android.os.Handler;
import android.os.Message;

import com.eltarix.pudding.PuddingSettings;
import com.eltarix.pudding.api.TimeLineApi;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.User;
import com.eltarix.pudding.exception.PuddingNetException;
import com.eltarix.pudding.image.ImageLoader;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * User Comment Controller class
 * </pre>
 */
public class UserCommentController
{	
	private static final PLog Log = new PLog("UserCommentController");

	/**
	 * Comment Default List Fetch
	 */
	public static final int COMMENT_DEFAULT_TYPE = 1;
	
	/**
	 * Comment More view 
	 */
	public static final int COMMENT_MORE_TYPE = 2;
	
	public static final int COMMENT_MULTI_TYPE = 4;
	
	public static final int COMMENT_PHOTO_UPLOAD_TYPE = 5;
	
	/**
	 * 메인화면 코멘트 리스트
	 */
	public static final int COMMENT_MAIN_SEARCH_TYPE = 11;
	
	/**
	 * 타임라인 코멘트 리스트
	 */
	public static final int COMMENT_TIMELINE_SEARCH_TYPE = 12;
	
	/**
	 * Receives every result message from all worker threads, so results are handled on the
	 * handler's own thread and not on the worker that produced them.
	 */
	Handler mCommentHandler  =  null;

	/** 페이지당 리스트 개수 */
	public static final int LIST_COUNT_PER_PAGE = 20;
	
	/**
	 * Set by a worker only after a successful write or a non-empty fetch, so it stays null until
	 * the first such result.
	 */
	ImageLoader imageLoader = null;
	boolean mIsImageLoadingComplete = false;
	
	/**
	 * Get Image Loading Complete
	 * @return
	 */
	public boolean isImageLoadingComplete()
	{
		// Returns false before any loader exists, so a caller can poll this before the first load
		// without checking for null.
		if (imageLoader == null) return false;
		return imageLoader.isLoaderComplete();
	}
	
	List<Comment> mCommentList = null;
	
	
	/**
	 * Constructor
	 * @param handler
	 */
	public UserCommentController(Handler handler)
	{
		mCommentHandler = handler;
	}
	
	
	/**
	 * Timeline CommentList view
	 * @param cl
	 * @param commentCount
	 */
	public void showTimelineCommentList(List<Comment> cl, int commentCount)
	{
		// The caller already holds the comments, so this worker makes no network call; it may
		// append a "more" placeholder and then loads profile images.
		CommentThread ptt = new CommentThread(COMMENT_DEFAULT_TYPE, cl, commentCount); 
		new Thread(ptt).start();
	}
	
	
	/**
	 * Comment List 를 요청
	 * @param aPhotoId
	 */
	public void updateCommentList(long aPhotoId)
	{
		// Fetches the first page: the worker passes a cursor of 0 and a page size of
		// LIST_COUNT_PER_PAGE.
		CommentThread ptt = new CommentThread(COMMENT_DEFAULT_TYPE, aPhotoId); 
		new Thread(ptt).start();
	}
	
	/**
	 * Comment List 의 추가 요청
	 * @param aPhotoId
	 * @param aFirstCommentId
	 */
	public void updateCommentListMoreView(long aPhotoId, long aFirstCommentId)
	{
		// aFirstCommentId is passed to the server as the cursor, and the result comes back with
		// arg1 set to COMMENT_MORE_TYPE so the handler can tell an appended page from a fresh
		// list.
		CommentThread ptt = new CommentThread(COMMENT_MORE_TYPE, aPhotoId, aFirstCommentId); 
		new Thread(ptt).start();
	}
	
	/**
	 * 댓글 삭제를 요청한다.
	 * @param aPhotoId
	 * @param aCommentId
	 * @param aPosition
	 */
	public void deleteComment(long aPhotoId, long aCommentId, int aPosition)
	{
		// aPosition is returned in arg1 of the result message so the handler can find the row to
		// remove or restore.
		CommentDeleteThread cdt = new CommentDeleteThread(aPhotoId, aCommentId, aPosition);
		new Thread(cdt).start();
	}
	
	/**
	 * 화면에서 댓글 작성한다. 핸들러 메시지와 더불어.. 코멘트목록에 댓글을 추가한다.
	 * @param photoId
	 * @param comment
	 * @param position
	 * @param writeMode 	신규, 재시도 구분용.
	 */
	public void writeComment(long photoId, Comment comment, int position, int writeMode)
	{
		// position returns in arg1 and writeMode in arg2 of both the success and failure messages.
		CommentWriteThread cwt = new CommentWriteThread(photoId, comment, position, writeMode);
		new Thread(cwt).start();
	}
	
	/**
	 * Values for writeComment's writeMode; the thread returns the value unchanged, so the handler
	 * can tell a first attempt from a retry.
	 */
	public static final int COMMENT_WRITE_NEW = 20;
	public static final int COMMENT_WRITE_RETRY = 21;
	
	
	
	/**
	 * 댓글을 작성하는 쓰레드
	 */
	public class CommentWriteThread implements Runnable
	{
		int mPosition = 0;
		long mPhotoId = 0;
		Comment mComment = null;
		int mWriteMode = COMMENT_WRITE_NEW;
		
		/**
		 * 결과는 핸들러 메시지로 전달한다.
		 * @param photoId
		 * @param comment
		 * @param position
		 * @param writeMode
		 */
		public CommentWriteThread(long photoId, Comment comment, int position, int writeMode)
		{
			mPosition = position;
			mPhotoId = photoId;
			mComment = comment;
			mWriteMode = writeMode;
		}
		
		
		/**
		 * Sends exactly one COMMENT_WRITE_SUCCESS or COMMENT_WRITE_FAIL message, then loads the
		 * writer's profile picture only if the server returned an id.
		 */
		public void run()
		{
			// Starts empty, so when the API call throws, the check after the try still sees an
			// empty id and skips the image load.
			String  writeCommentId = "";
			try
			{
				// The comment text is URL-encoded before it is sent; the Comment object itself
				// keeps the plain text.
				String urlEncodeComment = StringUtil.getUrlEncodeString(mComment.getComment());
				writeCommentId = TimeLineApi.writeUserComment(mPhotoId, urlEncodeComment);
				
				Log.d("write", "writeId=>" + writeCommentId);
				// A null or empty id from the server is handled like a network failure, so the
				// handler gets COMMENT_WRITE_FAIL.
				if (writeCommentId == null || writeCommentId.length() == 0)
					throw new PuddingNetException("1006", "comment write data failure");
				
				// The server's id is written into the same Comment object the caller passed in, so
				// the caller's reference also sees the new id.
				mComment.setId(Long.parseLong(writeCommentId));
				
				// obtainMessage takes a pooled Message already targeted at this handler.
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.COMMENT_WRITE_SUCCESS;
				msg.obj  = mComment;
				msg.arg1 = mPosition;
				msg.arg2 = mWriteMode;
				mCommentHandler.sendMessage(msg);
			} catch (PuddingNetException pe)
			{
				Log.d("write", "write=>fail");
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.COMMENT_WRITE_FAIL;
				msg.obj  = pe;
				msg.arg1 = mPosition;
				msg.arg2 = mWriteMode;
				mCommentHandler.sendMessage(msg);
			}
			
			// 댓글 쓰기에 성공 했으면 프로파일사진 가져다 채운다.
			if (writeCommentId == null || writeCommentId.length() == 0) return;
			if (mComment.getUser().getProfile_picture() != null)
			try
			{
				// This loader posts its results to the same handler, tagged with the row position,
				// and it replaces any loader held in the shared field.
				imageLoader = new ImageLoader(mCommentHandler, mComment.getUser().getProfile_picture(), mPosition);
				imageLoader.processImageDecodeSingle(1, 1);
			} catch ( Exception e)
			{
				// Image errors are only printed; the write result message has already been sent.
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 댓글 삭제를 사용자에게 요청받아 삭제를 시작한다.
	 */
	public class CommentDeleteThread implements Runnable
	{
		long mPhotoId = 0;
		long mCommentId = 0;
		int mPosition = 0;
		
		/**
		 * 
		 * @param photoId
		 * @param commentId
		 * @param position
		 */
		public CommentDeleteThread(long photoId, long commentId, int position)
		{
			mPhotoId = photoId;
			mCommentId = commentId;
			mPosition = position;
		}
		
		/**
		 * On success only arg1 (position) is set; on failure obj carries the exception so the
		 * handler can show why.
		 */
		public void run() 
		{
			try
			{
				// The success message is sent only if this call returns without throwing.
				TimeLineApi.deleteUserComment(mPhotoId, mCommentId);
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.COMMENT_DELETE_SUCCESS;
				msg.arg1 = mPosition;
				mCommentHandler.sendMessage(msg);
			} catch (PuddingNetException e)
			{
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.COMMENT_DELETE_FAIL;
				msg.obj  = e;
				msg.arg1 = mPosition;
				mCommentHandler.sendMessage(msg);
			}
		}
	}
	
	
	/**
	 * Serves both fetch paths: the constructors that take a photo id select
	 * COMMENT_MAIN_SEARCH_TYPE, which fetches from the server, and the list constructor selects
	 * COMMENT_TIMELINE_SEARCH_TYPE, which uses the list it was given.
	 */
	private class CommentThread implements Runnable
	{
		int mListType = COMMENT_DEFAULT_TYPE;
		int mSearchType = COMMENT_MAIN_SEARCH_TYPE;
		long mPhotoId = 0;
		long mFirstCommentId = 0;
		List<Comment> mCommentList = null;
		int mCommentCount = 0;
				
		public CommentThread(int listType, long photoId)
		{
			mListType = listType;
			mPhotoId  = photoId;
			mSearchType = COMMENT_MAIN_SEARCH_TYPE;
		}
		
		public CommentThread(int listType, long photoId, long firstCommentId)
		{
			mListType = listType;
			mPhotoId  = photoId;
			mFirstCommentId = firstCommentId;
			mSearchType = COMMENT_MAIN_SEARCH_TYPE;
		}
		
		public CommentThread(int listType, List<Comment> cl, int commentCount)
		{
			mListType = listType;
			mCommentList = cl;
			mCommentCount = commentCount;
			mSearchType = COMMENT_TIMELINE_SEARCH_TYPE;
		}
		
		
		
		public void run()
		{			
			// This local hides the field; in main search it is replaced by the fetch result, but
			// for a list type other than DEFAULT or MORE it keeps the field's null, and the
			// handler then receives null.
			List<Comment> mCommentList = this.mCommentList;
					
			List<Comment> uList = null;
			try
			{
				if (mSearchType == COMMENT_MAIN_SEARCH_TYPE)
				{
					if (mListType == COMMENT_DEFAULT_TYPE)
					{
						// First page: cursor 0, at most LIST_COUNT_PER_PAGE (20) comments.
						mCommentList = TimeLineApi.getUserCommentList(mPhotoId, LIST_COUNT_PER_PAGE, 0);
					} else if (mListType == COMMENT_MORE_TYPE)
					{
						mCommentList = TimeLineApi.getUserCommentList(mPhotoId, LIST_COUNT_PER_PAGE, mFirstCommentId);
					}
					
				} else if (mSearchType == COMMENT_TIMELINE_SEARCH_TYPE)
				{	
					
					mCommentList = this.mCommentList;
					// More Data Add view
					if (mCommentCount > LIST_COUNT_PER_PAGE && mCommentList.size() == LIST_COUNT_PER_PAGE)
					{
						// When the total is more than one page and exactly one page is held, an
						// empty Comment is added as the "more" row; e.g. commentCount 35 with 20
						// held gives 21 entries. The caller's list is changed in place.
						Comment comment = new Comment();
						mCommentList.add(comment);
					}
				}
				
				if (mCommentList != null && mCommentList.size() > 0)
				{
					Log.d("uList", "before2 mCommentList.size()=>" + mCommentList.size());
					// uList is a separate list that holds the same Comment objects, so removing
					// the placeholder below leaves the list sent to the handler unchanged.
					uList = new ArrayList<Comment>(mCommentList);
					Collections.copy(uList, mCommentList);
				}
				
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_SUCCESS;
				// The handler gets the list itself, including any placeholder, and it may be null
				// or empty; arg1 tells it whether this was a default or a "more" fetch.
				msg.obj  = mCommentList;
				msg.arg1 = mListType;
				mCommentHandler.sendMessage(msg);
			} catch (PuddingNetException e)
			{
				// The failure message has no arg1, and uList stays null, so image loading below is
				// skipped.
				Message msg = mCommentHandler.obtainMessage();
				msg.what = PuddingSettings.DATA_UPDATE_FAIL;
				msg.obj  = e;
				mCommentHandler.sendMessage(msg);
			}
			
			
			// Nothing to load after a failure or an empty or null list.
			if (uList == null || uList.size() == 0) return;
			int listSize = uList.size();
			// 더보기용 빈 댓글은 이미지 로딩에서 제외한다.
			if (listSize > LIST_COUNT_PER_PAGE)
			{
				 // Any list longer than one page is taken to end with the placeholder, so the last
				 // entry is dropped: 21 entries give listSize 20 and remove index 20.
				 listSize = listSize - 1;
				 uList.remove(listSize);
			}

			// Profile Image Array Initialze
			String[] imgProfileFnames = new String[listSize];
			Log.d("uList", ""+ listSize + "commentCopyList.size()=>" + uList.size());
			// Slot i matches row i; a comment with no User gets "" so the later slots stay aligned
			// with their rows.
			for (int i=0;i<listSize;i++)
			{
				Comment c = uList.get(i);
				User u = c.getUser();
				if (u != null)
					imgProfileFnames[i] = u.getProfile_picture();
				else
					imgProfileFnames[i] = "";
			}
			try
			{
				// This loader posts each decoded image to the same handler and replaces any loader
				// held in the shared field.
				imageLoader = new ImageLoader(mCommentHandler, imgProfileFnames, 1);
				imageLoader.processImageDecode(1, 1);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}


	
}
