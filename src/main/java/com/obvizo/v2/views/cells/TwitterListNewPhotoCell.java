/*
 * Shows one tweet inside the content area of CommonCell2: its text, a relative time from
 * getNewAgoString, the author account and a rounded thumbnail. initUI styles the views once, and
 * refresh fills them on each bind. Each refresh also loads the tweet's large thumbnail, using the
 * given default bitmap.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

public class TwitterListNewPhotoCell extends CommonCell2 {

	private TextView mDate;
	private TextView mAuthor;
	private TextView mLabel;
	private RoundedImageView mThumbnail;

    /**
     * Each constructor inflates the photo layout into the commoncell2_content container supplied
     * by CommonCell2.
     */
    public TwitterListNewPhotoCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_photo_new, vg, true);
    }

    public TwitterListNewPhotoCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_photo_new, vg, true);

    }

    public TwitterListNewPhotoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_photo_new, vg, true);
    }

    public void initUI(Context context, 
    		Typeface labelTypeFace, int labelSizeValue, int labelColorValue,
    		Typeface authorTypeFace, int authorSizeValue, int authorColorValue, int backgroundColor,
			int separatorColor, SettingsConstants.SeparatorType separatorTypeValue,
			int separatorHeightValue, boolean rtl, float radius) {
    	
    	// The parent draws the separator from these settings.
    	super.initUI(context, separatorColor, separatorTypeValue, separatorHeightValue);
    	
    	mLabel = (TextView) findViewById(R.id.commoncell2_ttitle);
        mDate = (TextView) findViewById(R.id.commoncell2_ttime);
        mAuthor = (TextView) findViewById(R.id.commoncell2_ttauthor);
        mThumbnail = (RoundedImageView) findViewById(R.id.commoncell2_tticon);
        // The corner radius here is fixed at 1.
        mThumbnail.setImageRadius(1);
        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.listclassiccell_text);
        // Minimum height is the text minimum plus the padding above and below, for example 40 + 2
        // x 8 = 56 px.
        mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.classic_cell_text_min_height) +
        		 2 * getResources().getDimensionPixelOffset(R.dimen.classiccell_twitter_padding));
        
        setBackgroundColor(backgroundColor);
		// The author account takes the label's styling; the author-style parameters style the time
		// text.
		mAuthor.setTextColor(labelColorValue);
		mAuthor.setTypeface(labelTypeFace);
		mAuthor.setTextSize(labelSizeValue);
		
		mLabel.setTextColor(labelColorValue);
		mLabel.setTypeface(labelTypeFace);
		mLabel.setTextSize(labelSizeValue);
        
        mDate.setTextColor(authorColorValue);
        mDate.setTypeface(authorTypeFace);
        mDate.setTextSize(authorSizeValue);

        // Only the tweet text is right-aligned for RTL.
        if (rtl) {
        	mLabel.setGravity(Gravity.RIGHT);
        }

	}
	
	public void refresh(GBTwitter tw, Bitmap bitmapdefault) {
    	
    	
        mLabel.setText(tw.getContent());
        // Unlike TwitterListNewClassicCell, the time comes from getNewAgoString and the thumbnail
        // is loaded on every refresh, with no photo flag.
        mDate.setText(tw.getNewAgoString());
        mAuthor.setText(tw.getAuthorAccount());
        
        DataManager.instance().loadItemImage(tw.getLargeThumbnail(), mThumbnail, bitmapdefault);
		
	}
	
}
