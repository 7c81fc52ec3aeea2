/*
 * Feeds a ListView with one row per Comment, showing the author's thumbnail, linkified comment
 * text, a relative timestamp and an action button whose look depends on who is viewing and on the
 * comment's write state. Each row's views carry their list position as a tag, so onClick and
 * onTextLinkClick can map a tap back to a Comment. Profile taps open a profile screen, and
 * action-button taps go to an OnCommentActionClickListener. Link taps open a tag search or a
 * browser, or store a username on the comment before showing the context menu. The owning Context
 * must be an Activity, and CommentActivity for web links.
 */
package com.eltarix.pudding.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltarix.pudding.CommentActivity;
import com.eltarix.pudding.ProfileMainActivity;
import com.eltarix.pudding.PuddingPreference;
import com.eltarix.pudding.R;
import com.eltarix.pudding.TagListActivity;
import com.eltarix.pudding.data.Comment;
import com.eltarix.pudding.data.User;
import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.TimeManagerUtil;
import com.eltarix.pudding.view.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.List;

public class UserCommentListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        LinkEnabledTextView.TextLinkClickListener {
    /**
     * Shared logger for this adapter; errors from getView and link handling are logged under the
     * "pudding.to.err" tag.
     */
    private final static PLog Log = new PLog("UserCommentListAdapter");

    Context mContext = null;
    List<Comment> mCommentList = new ArrayList<Comment>();
    int mCurrentPosition = 0;
    int headerViewCount = 0;
    long photoId = 0;
    /**
     * Id of the viewing user, compared with each comment's author and with photoUserId to decide
     * whether the action button is shown.
     */
    long userId = 0;
    String userName = "";
    long photoUserId = 0;
    /**
     * Held only for callers through its getter and setter; getView draws each comment's own
     * thumbnail instead.
     */
    Bitmap userProfileThumBitmap = null;

    OnCommentActionClickListener mOnCommentActionClickListener = null;

    public Bitmap getUserProfileThumBitmap() {
        return userProfileThumBitmap;
    }

    public void setUserProfileThumBitmap(Bitmap userProfileThumBitmap) {
        this.userProfileThumBitmap = userProfileThumBitmap;
    }

    public int getHeaderViewCount() {
        return headerViewCount;
    }

    public void setOnCommentActionClickListener(
            OnCommentActionClickListener mOnCommentActionClickListener) {
        this.mOnCommentActionClickListener = mOnCommentActionClickListener;
    }

    /**
     * The user name comes from preferences at construction time, not from the arguments.
     */
    public UserCommentListAdapter(Context context, long userId, long photoId, long photoUserId) {
        mContext = context;
        this.userId = userId;
        this.photoId = photoId;
        userName = PuddingPreference.getUserName();
        this.photoUserId = photoUserId;
    }

    @Override
    public int getCount() {
        if (mCommentList != null && mCommentList.size() > 0) {
            return mCommentList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        if (mCommentList != null && mCommentList.size() > 0) {
            return mCommentList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify rows by position.
        return 0;
    }

    /**
     * Returns 0 when the list is empty, so an id of 0 cannot be told apart from no comment; the
     * same holds for the second and last lookups below.
     */
    public long getFirstCommentId() {
        long commentId = 0;

        if (mCommentList != null && mCommentList.size() > 0) {
            Comment comment = mCommentList.get(0);
            commentId = comment.getId();
        }

        return commentId;
    }

    public long getSecondCommentId() {
        long commentId = 0;

        if (mCommentList != null && mCommentList.size() > 1) {
            Comment comment = mCommentList.get(1);
            commentId = comment.getId();
        }
        return commentId;
    }

    public long getLastCommentId() {
        long commentId = 0;

        if (mCommentList != null && mCommentList.size() > 0) {
            Comment comment = mCommentList.get(mCommentList.size() - 1);
            commentId = comment.getId();
        }

        return commentId;
    }

    /**
     * For comments with ids 5, 7 and 9, the first id is 5, the second 7, the last 9, and this
     * returns position 2; an empty list also yields 0.
     */
    public int getLastCommentPosition() {
        int position = 0;

        if (mCommentList != null && mCommentList.size() > 0) {
            position = mCommentList.size() - 1;
        }

        return position;
    }

    /**
     * Adds nothing while the current list is empty or null, so the first batch must arrive through
     * setCommentList or addComment.
     */
    public void addCommentListToTop(List<Comment> commentList) {
        if (mCommentList != null && mCommentList.size() > 0) {
            mCommentList.addAll(0, commentList);
        }
    }

    public void addCommentListToBottom(List<Comment> commentList) {
        if (mCommentList != null && mCommentList.size() > 0) {
            mCommentList.addAll(commentList);
        }
    }

    /**
     * Unlike the bulk adders, this creates the list if needed and appends even when it is empty.
     */
    public void addComment(Comment comment) {
        if (mCommentList == null) {
            mCommentList = new ArrayList<Comment>();
        }

        mCommentList.add(comment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views are cached in a ViewHolder; recycled rows reuse the
        // holder from the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_comment_list, parent, false);

            holder = new ViewHolder();
            holder.profileImage = (ImageView) convertView.findViewById(R.id.iv_profileCommentPhoto);
            holder.profileImage.setOnClickListener(this);
            holder.commentText = (LinkEnabledTextView) convertView.findViewById(R.id.tv_userComment);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_commentTime);
            holder.actionButton = (ImageButton) convertView.findViewById(R.id.btn_action);
            holder.actionButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // If getItem returns null for an empty list, the dereference below throws and is caught by
        // the Throwable handler, leaving the row as inflated.
        try {
            Comment comment = (Comment) getItem(position);
            User user = comment.getUser();

            Bitmap profileThumBitmap = comment.getProfileThumBitmap();

            if (profileThumBitmap != null) {
                holder.profileImage.setImageBitmap(profileThumBitmap);
            } else {
                holder.profileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_default_img));
            }

            // The position tag lets onClick find the comment behind a tapped thumbnail.
            holder.profileImage.setTag(position);

            String descStr = comment.getComment();
            String photoUserNameStr = "";

            if (user != null) {
                photoUserNameStr = user.getUsername();
            }

            // The author's user name is passed with the text, or an empty string when the comment
            // has no user.
            holder.commentText.gatherLinksForComment(photoUserNameStr, descStr);
            holder.commentText.setLinkTextColor(Color.rgb(0x87, 0x41, 0x67));
            holder.commentText.setOnTextLinkClickListener(this);
            holder.commentText.setOnLongClickListener(this);
            holder.commentText.setTag(position);
            ((Activity) mContext).registerForContextMenu(holder.commentText);


            // LinkMovementMethod is installed only when missing and links are clickable, so the
            // text's link spans react to taps.
            MovementMethod m = holder.commentText.getMovementMethod();
            if ((m == null || !(m instanceof LinkMovementMethod))) {
                if (holder.commentText.getLinksClickable()) {
                    holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            holder.timeText.setText(TimeManagerUtil.ConvertTimeString(mContext, comment.getCreated_time()));
            holder.timeText.setTag(position);

            user = comment.getUser();

            // The button shows the write state to the comment's author and a delete image to the
            // photo's owner on other users' comments; other viewers get no button.
            if (user != null) {

                if (userId == user.getId()) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setOnClickListener(this);

                    // 1: still being written, -1: write failed
                    if (comment.getCommentWriteState() == 1) {
                        holder.actionButton.setBackgroundResource(R.anim.loadinganimation);
                        AnimationDrawable ad = (AnimationDrawable) holder.actionButton.getBackground();
                        if (ad.isRunning()) {
                            ad.stop();
                        } else {
                            ad.stop();
                            ad.start();
                        }
                    } else if (comment.getCommentWriteState() == -1) {
                        holder.actionButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.reply_emicon));
                    } else {
                        holder.actionButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xbtn));
                    }

                    holder.actionButton.setTag(position);
                } else if (userId == photoUserId) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.xbtn));
                    holder.actionButton.setTag(position);
                } else {
                    holder.actionButton.setVisibility(View.GONE);
                }
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(this);
                holder.actionButton.setTag(position);
                if (comment.getCommentWriteState() == 1) {
                    holder.actionButton.setBackgroundResource(R.anim.loadinganimation);
                    AnimationDrawable ad = (AnimationDrawable) holder.actionButton.getBackground();
                    ad.stop();
                    ad.start();
                } else if (comment.getCommentWriteState() == -1) {
                    holder.actionButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.reply_emicon));
                }
            }

        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Throwable e) {
            Log.e("pudding.to.err", e.getMessage(), e);
        }

        return convertView;
    }

    public List<Comment> getCommentList() {
        return mCommentList;
    }

    public void setCommentList(List<Comment> mCommentList) {
        this.mCommentList = mCommentList;
    }

    /**
     * Like removeComment, this does nothing on an empty or null list and throws for a position
     * outside the list.
     */
    public void setComment(int position, Comment comment) {
        if (mCommentList != null && mCommentList.size() > 0) {
            mCommentList.set(position, comment);
        }
    }

    public void removeComment(int position) {
        if (mCommentList != null && mCommentList.size() > 0) {
            mCommentList.remove(position);
        }
    }

    @Override
    public void onClick(View v) {
        v.getTag();
        // Every clickable view is tagged with its row position in getView, so the tag is always an
        // Integer here.
        int currentPosition = (Integer) v.getTag();
        Comment comment = mCommentList.get(currentPosition);

        if (comment == null) {
            return;
        }

        int actionId = v.getId();

        switch (actionId) {
            case R.id.iv_profileCommentPhoto:
                User user = comment.getUser();
                if (user != null) {
                    Intent intent = new Intent(mContext, ProfileMainActivity.class);
                    intent.putExtra("USER_ID", user.getId() + "");
                    mContext.startActivity(intent);
                }
                break;
            // The listener receives the write state, letting it tell a retry or pending comment
            // from a deletion.
            case R.id.btn_action:
                if (mOnCommentActionClickListener != null) {
                    mOnCommentActionClickListener.commentAction(currentPosition, comment.getCommentWriteState());
                }
                break;
        }
    }


    /**
     * The search type is 1 for hashtag taps from onTextLinkClick.
     */
    private void goTagSearch(String searchTag, int searchType) {
        Intent intent = new Intent(mContext, TagListActivity.class);
        intent.putExtra("SEARCH_TAG", searchTag);
        intent.putExtra("SEARCH_TYPE", searchType);
        mContext.startActivity(intent);
    }

    @Override
    public void onTextLinkClick(View textView, int clickIndex, String clickedString) {
        int action = textView.getId();
        int currrentPosition = (Integer) textView.getTag();
        Comment comment = (Comment) getItem(currrentPosition);

        switch (action) {
            case R.id.tv_userComment:
                try {
                    Log.d("clickedString", clickedString + ":" + clickIndex);
                    LinkEnabledTextView detailMessageTv = (LinkEnabledTextView) textView;

                    // Only positive click indexes are sorted by prefix; other taps fall through
                    // and store the whole clicked string as the selected username.
                    if (clickIndex > 0) {
                        // Strings shorter than two characters are ignored, since "#" or "@" alone
                        // carries no tag or name.
                        if (clickedString == null || clickedString.length() < 2) {
                            break;
                        }
                        if (clickedString.charAt(0) == '#') {
                            goTagSearch(clickedString.substring(1), 1);
                            break;
                        } else if (clickedString.charAt(0) == '@') {
                            clickedString = clickedString.substring(1);
                        } else {
                            String url = clickedString;

                            if (!clickedString.startsWith("http://") && !clickedString.startsWith("https://"))
                                url = "http://" + clickedString;

                            ((CommentActivity) mContext).hideSoftKeyboard();

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            Uri u = Uri.parse(url);
                            i.setData(u);
                            // NO_HISTORY keeps the browsing activity off the back stack once it is
                            // left.
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mContext.startActivity(i);
                            break;
                        }
                    }

                    // The stored username lets the context menu handler know which name was
                    // tapped.
                    if (comment != null) {
                        comment.setCommentSelectedUsername(clickedString);
                        setComment(currrentPosition, comment);
                    }

                    textView.showContextMenu();

                } catch (Throwable e) {
                    Log.e("pudding.to.err", e.getMessage(), e);
                }

                break;
        }
    }

    /**
     * Each thumbnail is recycled unless already recycled, and its reference is cleared, so later
     * getView calls fall back to the default profile image.
     */
    public void recycleAll() {
        if (mCommentList != null) {
            for (int i = 0; i < mCommentList.size(); i++) {
                Comment comment = mCommentList.get(i);
                Bitmap bit = comment.getProfileThumBitmap();

                if (bit != null) {
                    if (!bit.isRecycled()) {
                        bit.recycle();
                    }

                    // A collection is requested after each bitmap found, not once per call.
                    System.gc();
                }

                mCommentList.get(i).setProfileThumBitmap(null);
            }
        }
    }

    public static class ViewHolder {
        ImageView profileImage;
        LinkEnabledTextView commentText;
        TextView timeText;
        ImageButton actionButton;
    }

    /**
     * Implemented by the host screen to handle action-button taps, receiving the row position and
     * that comment's write state.
     */
    public interface OnCommentActionClickListener {
        public void commentAction(int position, int commentWriteState);
    }

    @Override
    public boolean onLongClick(View v) {
        int action = v.getId();

        switch (action) {
        }

        // Returning true marks every long press as handled, so the view's own long-press context
        // menu does not open; the menu appears only through onTextLinkClick.
        return true;
    }


}
