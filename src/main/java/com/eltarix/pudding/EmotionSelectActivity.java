/*
 * Shows a grid of fifteen emotion labels and returns the user's pick to whichever activity started
 * this one for a result. onCreate inflates the layout, binds each label and registers this
 * activity as the shared click listener. onClick works out which label was tapped from its view
 * ID, highlights it, and passes that emotion's code string and its position (1 to 15) to
 * setReturnResult. setReturnResult packs both into a result Intent and finishes the activity, so
 * the first tap both selects and closes the screen.
 */
package com.eltarix.pudding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Acts as its own click listener, so a single onClick serves all fifteen labels instead of one
 * listener object per label.
 */
public class EmotionSelectActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * These stay null until onCreate binds them; onClick relies on that binding, which holds
	 * because clicks can only arrive after the listeners are registered there.
	 */
	TextView mTvEmotion1 = null;
	TextView mTvEmotion2 = null;
	TextView mTvEmotion3 = null;
	TextView mTvEmotion4 = null;
	TextView mTvEmotion5 = null;
	TextView mTvEmotion6 = null;
	TextView mTvEmotion7 = null;
	TextView mTvEmotion8 = null;
	TextView mTvEmotion9 = null;
	TextView mTvEmotion10 = null;
	TextView mTvEmotion11 = null;
	TextView mTvEmotion12 = null;
	TextView mTvEmotion13 = null;
	TextView mTvEmotion14 = null;
	TextView mTvEmotion15 = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		// The layout must be set before the findViewById calls below, or every lookup would find
		// nothing.
		setContentView(R.layout.emotion_activity); 
		
		// Hands BaseActivity this activity's runtime class.
		super.setCurrentActivityClass(getClass());
		super.setTopTitleMenu(null);
		
		// Each ID must exist in emotion_activity; otherwise findViewById returns null and the
		// matching setOnClickListener call below throws.
		mTvEmotion1 = (TextView) findViewById(R.id.textViewEmotion01);
		mTvEmotion2 = (TextView) findViewById(R.id.textViewEmotion02);
		mTvEmotion3 = (TextView) findViewById(R.id.textViewEmotion03);
		mTvEmotion4 = (TextView) findViewById(R.id.textViewEmotion04);
		mTvEmotion5 = (TextView) findViewById(R.id.textViewEmotion05);
		mTvEmotion6 = (TextView) findViewById(R.id.textViewEmotion06);
		mTvEmotion7 = (TextView) findViewById(R.id.textViewEmotion07);
		mTvEmotion8 = (TextView) findViewById(R.id.textViewEmotion08);
		mTvEmotion9 = (TextView) findViewById(R.id.textViewEmotion09);
		mTvEmotion10 = (TextView) findViewById(R.id.textViewEmotion10);
		mTvEmotion11 = (TextView) findViewById(R.id.textViewEmotion11);
		mTvEmotion12 = (TextView) findViewById(R.id.textViewEmotion12);
		mTvEmotion13 = (TextView) findViewById(R.id.textViewEmotion13);
		mTvEmotion14 = (TextView) findViewById(R.id.textViewEmotion14);
		mTvEmotion15 = (TextView) findViewById(R.id.textViewEmotion15);
		
		// Every label shares this same listener, and onClick tells them apart by view ID rather
		// than by field.
		mTvEmotion1.setOnClickListener(this);
		mTvEmotion2.setOnClickListener(this);
		mTvEmotion3.setOnClickListener(this);
		mTvEmotion4.setOnClickListener(this);
		mTvEmotion5.setOnClickListener(this);
		mTvEmotion6.setOnClickListener(this);
		mTvEmotion7.setOnClickListener(this);
		mTvEmotion8.setOnClickListener(this);
		mTvEmotion9.setOnClickListener(this);
		mTvEmotion10.setOnClickListener(this);
		mTvEmotion11.setOnClickListener(this);
		mTvEmotion12.setOnClickListener(this);
		mTvEmotion13.setOnClickListener(this);
		mTvEmotion14.setOnClickListener(this);
		mTvEmotion15.setOnClickListener(this);
	} 

	@Override
	public void onClick(View view) 
	{
		// Any view ID not listed below matches no case, so the click is ignored and no result is
		// set.
		switch(view.getId())
		{	
		case R.id.textViewEmotion01:
			// The selected colours are applied just before the activity finishes, so they show
			// only briefly; because the activity closes, none of them is ever reset.
			mTvEmotion1.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion1.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			// The int is the label's 1-based position, not a resource ID; for example, tapping
			// textViewEmotion01 returns the string resource emotion_code_1 with number 1.
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_1), 1);
			break;
		case R.id.textViewEmotion02:
			mTvEmotion2.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion2.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_2), 2);
			break;
		case R.id.textViewEmotion03:
			mTvEmotion3.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion3.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_3), 3);
			break;
		case R.id.textViewEmotion04:
			mTvEmotion4.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion4.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_4), 4);
			break;
		case R.id.textViewEmotion05:
			mTvEmotion5.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion5.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_5), 5);
			break;
		case R.id.textViewEmotion06:
			mTvEmotion6.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion6.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_6), 6);
			break;
		case R.id.textViewEmotion07:
			mTvEmotion7.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion7.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_7), 7);
			break;
		case R.id.textViewEmotion08:
			mTvEmotion8.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion8.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_8), 8);
			break;
		case R.id.textViewEmotion09:
			mTvEmotion9.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion9.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_9), 9);
			break;
		case R.id.textViewEmotion10:
			mTvEmotion10.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion10.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_10), 10);
			break;
		case R.id.textViewEmotion11:
			mTvEmotion11.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion11.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_11), 11);
			break;
		case R.id.textViewEmotion12:
			mTvEmotion12.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion12.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_12), 12);
			break;
		case R.id.textViewEmotion13:
			mTvEmotion13.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion13.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_13), 13);
			break;
		case R.id.textViewEmotion14:
			mTvEmotion14.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion14.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_14), 14);
			break;
		case R.id.textViewEmotion15:
			mTvEmotion15.setBackgroundColor(getResources().getColor(R.color.emotion_selected_button_color));
			mTvEmotion15.setTextColor(getResources().getColor(R.color.emotion_selected_text_color));
			// The last label maps to number 15, so returned numbers always fall between 1 and 15.
			setReturnResult(getApplicationContext().getString(R.string.emotion_code_15), 15);
			break;
		}
	}
	
	/**
	 * Returns the chosen emotion to the calling activity and closes this screen; the code string
	 * and number are expected to refer to the same label.
	 */
	private void setReturnResult(String emotion, int emotionNumber)
	{
		Intent intent = new Intent();
		// The caller must read the extras with exactly these keys, EMOTION_TEXT as a String and
		// EMOTION_NUMBER as an int, or it will get its own default values instead.
		intent.putExtra("EMOTION_TEXT", emotion);
		intent.putExtra("EMOTION_NUMBER", emotionNumber);
		        
		// setResult has to come before finish, so the result is already stored when the activity
		// closes and the caller's onActivityResult receives RESULT_OK with this intent.
		setResult(RESULT_OK, intent);
		// Ends the screen after the first selection; if the user leaves without tapping a label,
		// no result is set here.
		finish();
	}
}
