/*
 * Turns plain strings into clickable spans and shows them in this TextView. Each public
 * gatherLinks entry point builds a fresh listOfLinks and linkableText and fills the list through a
 * private collector. The collector can use pattern matches, delimiter pieces, caller-given ranges
 * or the whole text. The entry point then attaches every span and calls setText. Each
 * InternalURLSpan keeps its position in listOfLinks; on click it reads its range back from the
 * list and reports to one of two listeners, chosen by mPosition. The list and mPosition are shared
 * state that every gather call resets, so clicks read whatever the latest call stored.
 */
package com.eltarix.pudding.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.eltarix.pudding.util.PLog;
import com.eltarix.pudding.util.PuddingUtil;
import com.eltarix.pudding.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkEnabledTextView extends TextView {

   	private static final PLog Log = new PLog("LinkEnabledTextView"); 

	/**
	 * \w matches letters, digits and underscore, so in "#tag_1!" the match is "#tag_1".
	 */
	public static final String AT_TAG_PATTERN_STRING = "(@[\\w]+)";
	public static final String HASH_TAG_PATTERN_STRING = "(#[\\w]+)";
	public static final String URL_PATTERN_STRING = "(https?://|www\\.|m\\.)[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,5}(:[0-9]{1,5})?(\\/[\\S]*)?";
	/**
	 * The greedy .* runs from the first '[' to the last ']' on a line, so "[a] x [b]" is one match
	 * rather than two.
	 */
	public static final String NOTICE_PATTERN_STRING = "(\\[.*\\])";
    public static final Pattern SCREEN_NAME_PATTERN = Pattern.compile("(@[a-zA-Z0-9_]+)");
    public static final Pattern HASH_TAG_PATTERN = Pattern.compile(HASH_TAG_PATTERN_STRING);
    public static final Pattern COMMA_PATTERN = Pattern.compile("([\\w]+,)");
    public static final Pattern AT_TAG_PATTERN = Pattern.compile(AT_TAG_PATTERN_STRING);
    public static final Pattern URL_PATTERN = Pattern.compile(URL_PATTERN_STRING); 
    /**
     * Alternation tries the listed alternatives in order at each start position, and the scan
     * reports the leftmost match first.
     */
    public static final Pattern CAPTION_LINK_PATTERN = Pattern.compile(HASH_TAG_PATTERN_STRING + "|" + URL_PATTERN_STRING + "|" +AT_TAG_PATTERN_STRING);
    public static final Pattern COMMENT_LINK_PATTERN = Pattern.compile(AT_TAG_PATTERN_STRING + "|" + URL_PATTERN_STRING + "|" +HASH_TAG_PATTERN_STRING);
    public static final Pattern NOTICE_LINK_PATTERN = Pattern.compile(AT_TAG_PATTERN_STRING + "|" + HASH_TAG_PATTERN_STRING + "|" +NOTICE_PATTERN_STRING);

	/**
	 * Each InternalURLSpan stores its position in this list; onClick reads that entry's start and
	 * end back.
	 */
	private ArrayList< Hyperlink> listOfLinks;

    SpannableString linkableText = null;
   
    TextLinkClickListener mListener;
	EventLinkClickListener mEventLinkClickListener;
    Pattern mCurrentPattern = HASH_TAG_PATTERN;
    
    Context mContext = null;
    
    
    /**
     * Offsets are kept as strings and parsed in gatherLinksForNews; the public gatherLinksForNews
     * replaces both arrays with the caller's.
     */
    String mUserNameStartPosition[] = new String[10];
    String mUserNameEndPosition[] = new String[10];
    
    /**
     * -1 sends clicks to mListener; any other value is passed with the click to
     * mEventLinkClickListener.
     */
    private int mPosition = -1;
    
    boolean isLongClick = false;
    
    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    
        mContext = context;
    }

    public void setPosition(int aPosition) {
    	mPosition = aPosition;
    }
    
    public Pattern getCurrentPattern() {
    	return mCurrentPattern;
    }
    
    public void setCurrentPattern(Pattern mCurrentPattern) {
    	this.mCurrentPattern = mCurrentPattern;
    }
    
	/** Makes the whole text a single link and shows it in this TextView. */
	public void gatherLinksForTextAll(String text) {
		listOfLinks = new ArrayList<Hyperlink>();
		linkableText = new SpannableString(text);
		
		gatherLinksAll(listOfLinks, linkableText, text);

		// gatherLinksAll adds nothing for empty text, so then the text is shown without a span.
		if(listOfLinks.size() > 0) {
			Hyperlink linkSpec = listOfLinks.get(0);
			linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(linkableText);
	}
	 
	/** Shows the user name followed by the comment, with links for the name and for tags and URLs in the text. */
	public void gatherLinksForComment(String userName, String comment) {
		listOfLinks = new ArrayList<Hyperlink>();
		// Two spaces separate the name from the comment; every offset collected below refers to
		// this combined string, not to comment alone.
		linkableText = new SpannableString( userName + "  " + comment);
		
		gatherLinksForComment(listOfLinks, linkableText, userName, comment);
		
		if(listOfLinks.size() > 0) {
			for (int i = 0; i < listOfLinks.size(); i++) {
				Hyperlink linkSpec = listOfLinks.get(i);
				linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			setText(linkableText);
		} else {
			setText(linkableText);
		}
	}
	
	
	/**
	 * Shows comment with links for up to two nicknames at caller-given offsets and for its quoted
	 * part. The offset arrays are stored before collection because the private gatherLinksForNews
	 * reads them from the fields.
	 */
	public void gatherLinksForNews(String[] nickname, String[] start, String[] end, String comment) {
		listOfLinks = new ArrayList<Hyperlink>();
		linkableText = new SpannableString(comment);
		
		mUserNameStartPosition = start;
		mUserNameEndPosition = end;
		
		gatherLinksForNews(listOfLinks, linkableText, nickname, comment);
		
		if(listOfLinks.size() > 0) {
			for (int i = 0; i < listOfLinks.size(); i++) {
				Hyperlink linkSpec = listOfLinks.get(i);
				linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			setText(linkableText);
		} else {
			setText(linkableText);
		}
	}
	
	
	/** Links tags and bracketed parts of a notice and shows it in this TextView. */
	public void gatherLinksForNewsNotice(String comment, int position) {
		listOfLinks = new ArrayList<Hyperlink>();
		linkableText = new SpannableString(comment);
		
		gatherLinksForNewsNotice(listOfLinks, linkableText, position);
		
		if(listOfLinks.size() > 0) {
			for (int i = 0; i < listOfLinks.size(); i++) {
				Hyperlink linkSpec = listOfLinks.get(i);
				linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			setText(linkableText);
		} else {
			setText(linkableText);
		}
	}
	
	
	/** Links the given range of the notice to the given URL and shows it in this TextView. */
	public void gatherLinksForNewsNotice(String linkurl, int start, int end , String comment, int postion) {
		
		// A click on this span goes to the event listener unless postion is -1.
		mPosition = -1;
    	mPosition = postion;
		
		
		
		listOfLinks = new ArrayList<Hyperlink>();
		linkableText = new SpannableString(comment);
		
		Hyperlink spec = new Hyperlink();
		// start and end must lie inside comment. The span ends at end+1, so end counts as
		// inclusive: start 2 and end 5 link characters 2 through 5.
		spec.textSpan = linkableText.subSequence(start, end);
		spec.span = new InternalURLSpan(0, linkurl, InternalURLSpan.NEWS_NOTICE_TYPE);
		spec.start = start;
		spec.end = end+1;
			
		listOfLinks.add(spec);
		
		Hyperlink linkSpec = listOfLinks.get(0);
		linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(linkableText);
	}
	
	
	/** Collects the notice links matched by NOTICE_LINK_PATTERN. */
	public void gatherLinksForNewsNotice(ArrayList<Hyperlink> links
		    , Spannable s, int postion) {

		mPosition = -1;
    	mPosition = postion;
    	
		// The match index starts at 0 and so equals each link's position in links, as long as
		// links starts empty, as it does from the caller in this class.
		Matcher m = NOTICE_LINK_PATTERN.matcher(s);
		int index = 0;
		
		while (m.find()) {
		    int start = m.start();
		    int end = m.end();
		    
            new Hyperlink();
            Hyperlink spec = new Hyperlink();
            spec.textSpan = s.subSequence(start, end);
            spec.span = new InternalURLSpan(index, spec.textSpan.toString(), InternalURLSpan.NEWS_NOTICE_TYPE);
            spec.start = start;
            spec.end = end;
            links.add(spec);
            
		    index++; //now parse the next match
		}
	}
    
    
    /** Splits the text by the delimiter and makes each part a link. */
	public void gatherLinksForText(String text, String delemeter) {
		// The pieces from StringUtil.getParseString go to the overload below, which falls back to
		// pattern matching when they are null.
		String[] parserStr = StringUtil.getParseString(text, delemeter);
	
		gatherLinksForText(text, parserStr);
	}
	
	
	/**
	 * Offsets come from piece lengths alone, so the pieces must appear in text in order, each
	 * followed by exactly one delimiter character.
	 */
	public void gatherLinksForText(String text, String[] strs) {
		if(strs == null) {
			
			gatherLinksForText(text);
			
		} else {
			listOfLinks = new ArrayList<Hyperlink>();
			linkableText = new SpannableString(text);
			
			gatherLinks(listOfLinks, linkableText, strs);
		
			if(listOfLinks != null && listOfLinks.size() > 0) {
				for (int i = 0; i < listOfLinks.size(); i++) {
					Hyperlink linkSpec = listOfLinks.get(i);
					linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
			}
			
			setText(linkableText);
		}
	}
	
    /** Links the matches of the current pattern and shows the text in this TextView. */
    public void gatherLinksForText(String text) {
    	// Null or empty text clears the view instead of building spans.
    	if(text != null && !"".equals(text)) {
    		listOfLinks = new ArrayList<Hyperlink>();
    		linkableText = new SpannableString(text);
    		
    		gatherLinks(listOfLinks, linkableText, mCurrentPattern);
	    	
	    	if(listOfLinks != null && listOfLinks.size() > 0) {
				for (int i = 0; i < listOfLinks.size(); i++) {
					Hyperlink linkSpec = listOfLinks.get(i);
					linkableText.setSpan(linkSpec.span, linkSpec.start, linkSpec.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
	    	
			setText(linkableText);
    	} else {
    		setText("");
    	}
	}
    
    
    /**
     * Wraps str into lines no wider than 440 pixels, measured with this view's paint, and ends
     * each line with " \n". Paint.breakText returns how many leading characters fit, and the loop
     * adds tempStart to turn that count into an offset in str. The last character is dropped at
     * the end, so a str that fits on one line comes back as str + " ".
     */
    public String getNewLineText(String str) {
    	String ftSaveStr = "";
		Paint mPaint = getPaint();
		
    	float textWidth = 220.0F * 2;
    	
    	int tempEnd = 0;
    	int tempStart = 0;
    	
    	String tempStr = str;
    	
    	tempEnd = mPaint.breakText(tempStr, true, textWidth, null);

    	ftSaveStr = tempStr.substring(tempStart, tempEnd) + " \n";
    	
	    while(tempEnd < str.length()) {
	    	
	    	tempStart = tempEnd;
	    	tempStr = str.substring(tempStart, str.length());
	    	tempEnd = mPaint.breakText(tempStr, true, textWidth, null) + tempStart;
	    	
	    	ftSaveStr = ftSaveStr + str.substring(tempStart, tempEnd) + " \n";
	    }
      	
    	ftSaveStr = new String(ftSaveStr.toCharArray(), 0, ftSaveStr.length() - 1);
    	
        return ftSaveStr;

    }
    
    public void setOnTextLinkClickListener(TextLinkClickListener newListener) {
        mListener = newListener;
    }
    
    
    public void setOnEventLinkClickListener(EventLinkClickListener eventListener) {
    	mEventLinkClickListener = eventListener;
    }
    
    
    /** Called from InternalURLSpan.onClick when no position is set. */
    public interface TextLinkClickListener {
        /**
         * clickedString carries the link's index in listOfLinks and source its text.
         */
        public void onTextLinkClick(View textView, 
                int clickedString,
                String source);
    }
    
    
    public interface MoreViewClickListener {
    	public void onMoreViewClick(int index, int rightPos, int bottomPos);
    }
    
    public interface EventLinkClickListener {
    	public void onEventLinkClick(View textView, 
    			int clickedIndex,
    			String source,
    			int postition);
    }
    
    /** Collects a link for each match of the pattern. */
    private void gatherLinks(ArrayList<Hyperlink> links
    		    , Spannable s, Pattern pattern) {
       
        Matcher m = pattern.matcher(s);
        int index = 0;
       
        while (m.find()) {
            int start = m.start();
            int end = m.end();
       
            Hyperlink spec = new Hyperlink();
            spec.textSpan = s.subSequence(start, end);
            // No type is given, so this span keeps the default paint apart from the removed
            // underline.
            spec.span = new InternalURLSpan(index, spec.textSpan.toString());
            spec.start = start;
            spec.end = end;
            links.add(spec);
            
            index++; //now parse the next match
        }
    }
   
    private void gatherLinks(ArrayList<Hyperlink> links
		    , Spannable s, String[] strs) {

		if(strs != null) {
			int start = 0;
			int end = 0;
			
			for(int i = 0 ; i < strs.length ; i++) {
				// For text "ab,c" with strs {"ab","c"} the ranges are [0,2) and [3,4).
				end = start + strs[i].length();
				
            	Hyperlink spec = new Hyperlink();
            	spec.textSpan = s.subSequence(start, end);
            	spec.span = new InternalURLSpan(i, spec.textSpan.toString());
            	spec.start = start;
            	spec.end = end;
            	links.add(spec);
            	
            	// skip the one-character delimiter
            	start = start + strs[i].length() + 1;
			}
		}
	}
    
    private void gatherLinksAll(ArrayList<Hyperlink> links
		    , Spannable s, String strs) {

    	if(strs != null && strs.length() != 0 ) {
    		int start = 0;
    		int end = 0;

    		end = strs.length();

    		Hyperlink spec = new Hyperlink();
    		spec.textSpan = s.subSequence(start, end);
    		spec.span = new InternalURLSpan(0, spec.textSpan.toString());
    		spec.start = start;
    		spec.end = end;
    		links.add(spec);

    	}
    }
    
    private void gatherLinksForNews(ArrayList<Hyperlink> links, Spannable s
    		, String[] nickname, String comment) {
		
		// When nickname is non-empty it must have at least two entries, because nickname[1] is
		// read without a length check.
		if(nickname != null && nickname.length != 0) {
			int index = 0;
			
			Hyperlink spec = new Hyperlink();
		    spec.span = new InternalURLSpan(index, nickname[0], InternalURLSpan.NEWS_NICKNAME_TYPE);
		    spec.start = StringUtil.StringToInt(mUserNameStartPosition[0]);
		    // The first nickname's end offset is treated as inclusive. The second range is shifted
		    // to start-2 and end-1, so the offsets "5" and "9" give [3,8).
		    spec.end = StringUtil.StringToInt(mUserNameEndPosition[0]) + 1;
		    links.add(spec);
		    
		    index++;
		    
		  
		    if(nickname[1] != null) {
			    Hyperlink spec1 = new Hyperlink();
			    spec1.span = new InternalURLSpan(index, nickname[1], InternalURLSpan.NEWS_NICKNAME_TYPE);
			    spec1.start = StringUtil.StringToInt(mUserNameStartPosition[1]) - 2;
			    spec1.end = StringUtil.StringToInt(mUserNameEndPosition[1]) - 1;
			    links.add(spec1);
			    
			    index++;
		    }
		    
		    		    
		    // index is already 1 or 2 here, so it stays equal to the number of nickname links and
		    // thus to the quote link's list position.
		    if(index == 2) {
		    	index = 2;
		    } else {
		    	index = 1;
		    }
		  
		    // the quoted part of the comment becomes a link
		    int start1 = comment.indexOf("\"");
       		int end1 = comment.lastIndexOf("\"");
       		
       		// A quote link is made only if the comment contains at least two '"'. It spans the text between
       		// the first and last quote, without the quotes. s holds comment itself, so both offset
       		// pairs agree.
       		if(end1 != -1 && end1 > start1) {
		       		Hyperlink spec2 = new Hyperlink();
		            spec2.start = s.toString().indexOf("\"") + 1;
		            spec2.end = s.toString().lastIndexOf("\"");
		            spec2.textSpan = comment.subSequence(start1 + 1, end1);
		            spec2.span = new InternalURLSpan(index, spec2.textSpan.toString(), InternalURLSpan.NEWS_COMMENT_TYPE);
		            links.add(spec2);
       		}
           
       }
	}
    
    
    
    /** Collects a link for the user name at the start and for each COMMENT_LINK_PATTERN match. */
    private void gatherLinksForComment(ArrayList<Hyperlink> links, Spannable s, String userName, String comment) {
	
		// Nothing is collected for a null or empty user name, not even pattern matches in the
		// comment.
		if(userName != null && userName.length() != 0) {
			 int start = 0;
			 int end = 0;
			
			 end = userName.length();
			
			 Hyperlink spec = new Hyperlink();
			 spec.textSpan = s.subSequence(start, end);
			 spec.span = new InternalURLSpan(0, spec.textSpan.toString(), InternalURLSpan.COMMENT_TYPE);
			 spec.start = start;
			 spec.end = end;
			 links.add(spec);
			
			 // The matcher scans the whole combined text, so a user name that itself matches a
			 // pattern gets a second span over the same range. Match indices start at 1 because 0
			 // belongs to the name link.
			 Matcher m = COMMENT_LINK_PATTERN.matcher(s);
			 int index = 1;
			
			 while (m.find()) {
			     start = m.start();
			     end = m.end();
			
			     Hyperlink spec1 = new Hyperlink();
			     spec1.textSpan = s.subSequence(start, end);
			     spec1.span = new InternalURLSpan(index, spec1.textSpan.toString(), InternalURLSpan.COMMENT_REPLY_TYPE);
			     spec1.start = start;
			     spec1.end = end;
			     links.add(spec1);
			     
			     index++; //now parse the next match
			 }
		 }
	}
   
    /** Clickable link; clickIndex is the position of the link in listOfLinks. */
    public class InternalURLSpan extends ClickableSpan {
       
    	private int clickIndex = 0;
        private String clickedSpan;
       
        public final static int DEFAULT_TYPE = 1;
        public final static int COMMENT_TYPE = 2;
        public final static int COMMENT_REPLY_TYPE = 3;
        public final static int NEWS_NICKNAME_TYPE = 4;
        public final static int NEWS_COMMENT_TYPE = 5;
        public final static int NEWS_NOTICE_TYPE = 6;
        
        private int type = 1;
        
        public InternalURLSpan(int index, String clickedString) {
            clickIndex = index;
            clickedSpan = clickedString;
        }
        
        public InternalURLSpan(int index, String clickedString, int type) {
            clickIndex = index;
            clickedSpan = clickedString;
            this.type = type;
        }
        
        public String getClickedSpan(){ return clickedSpan;}
       
        @Override
        public void updateDrawState(TextPaint ds)
        {
            // After the superclass sets the link color, the underline is removed. Each type then
            // sets its own typeface and a size converted by PuddingUtil.getPixel; DEFAULT_TYPE
            // keeps the base paint.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            
            if(type == COMMENT_TYPE) {
            	ds.setTypeface(Typeface.DEFAULT_BOLD);
            	ds.setTextSize(PuddingUtil.getPixel(mContext, 13));
            } else if(type == COMMENT_REPLY_TYPE) {
            	ds.setTypeface(Typeface.DEFAULT);
              	ds.setTextSize(PuddingUtil.getPixel(mContext, 13));
            } else if(type == NEWS_NICKNAME_TYPE) {
            	ds.setTypeface(Typeface.DEFAULT_BOLD);
            	ds.setTextSize(PuddingUtil.getPixel(mContext, 12));
            } else if(type == NEWS_COMMENT_TYPE) {
            	ds.setTypeface(Typeface.DEFAULT);
            	ds.setTextSize(PuddingUtil.getPixel(mContext, 13));
            } else if(type == NEWS_NOTICE_TYPE) {
            	ds.setTypeface(Typeface.DEFAULT_BOLD);
            	ds.setTextSize(PuddingUtil.getPixel(mContext, 13));
            }
            
        }
        @Override
        public void onClick(View textView) {
        	if(listOfLinks != null && listOfLinks.size() > 0) {
        	
        		// clickIndex must be a valid position in the current listOfLinks; the range read
        		// there and the view's text go to PuddingUtil.transferClickedString.
        		Hyperlink hyperlink = listOfLinks.get(clickIndex);
        		  
	            PuddingUtil.transferClickedString((TextView) textView, getText(), hyperlink.start, hyperlink.end);
        	}
        	  
        	if(mPosition == -1) {
	            mListener.onTextLinkClick(textView, clickIndex, clickedSpan);
        	} else {
        		mEventLinkClickListener.onEventLinkClick(textView, clickIndex, clickedSpan, mPosition);
        	}
        }
    }
   
    /** A clickable span together with its range in the text. */
    public class Hyperlink {
        /**
         * gatherLinksForNews leaves textSpan null for nickname links; start and end form the span
         * range, with end exclusive.
         */
        public CharSequence textSpan;
    	public InternalURLSpan span;
        public int start;
        public int end;
    }

	public boolean isLongClick() {
		return isLongClick;
	}

	public void setLongClick(boolean isLongClick) {
	}

	public ArrayList< Hyperlink> getListOfLinks() {
		return listOfLinks;
	}

	/**
	 * Replacing the list changes which ranges onClick reads for spans already in the text.
	 */
	public void setListOfLinks(ArrayList< Hyperlink> listOfLinks) {
		this.listOfLinks = listOfLinks;
	}        
}
