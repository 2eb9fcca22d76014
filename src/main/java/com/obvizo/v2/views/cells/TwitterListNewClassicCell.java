/*
 * Shows one tweet inside the content area of CommonCell2: its text, relative time, author account
 * and a rounded thumbnail. initUI styles the views once and fixes whether the thumbnail is a
 * shared icon or a per-tweet image. refresh then fills the text on each bind and loads the image
 * only in the per-tweet case. The cell also holds a TwitterSharer listener that shows a success or
 * error dialog with one close button.
 */
package com.obvizo.v2.views.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

public class TwitterListNewClassicCell extends CommonCell2 {

	private TextView mDate;
	private TextView mAuthor;
	private TextView mLabel;
    private boolean mShowPhoto;
    public RoundedImageView mThumbnail;

    /**
     * Each constructor inflates the tweet layout into the commoncell2_content container supplied
     * by CommonCell2.
     */
    public TwitterListNewClassicCell(Context context) {
        super(context);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_classic_new, vg, true);
    }

    public TwitterListNewClassicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_classic_new, vg, true);
    }

    public TwitterListNewClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup vg = (ViewGroup) findViewById(R.id.commoncell2_content);
		LayoutInflater.from(context).inflate(R.layout.twitter_list_cell_classic_new, vg, true);
    }

    public void initUI(Context context, Bitmap twittericon,
    		Typeface labelTypeFace, int labelSizeValue, int labelColorValue,
    		Typeface authorTypeFace, int authorSizeValue, int authorColorValue, int backgroundColor,
			int separatorColor, SettingsConstants.SeparatorType separatorTypeValue,
			int separatorHeightValue, boolean showPhoto, boolean rtl, float radius) {

    	// The parent draws the separator from these settings.
    	super.initUI(context, separatorColor, separatorTypeValue, separatorHeightValue);
    	// Stored because refresh must skip image loading when photos are off.
    	mShowPhoto = showPhoto;
    	mLabel = (TextView) findViewById(R.id.commoncell2_ttitle);
        mDate = (TextView) findViewById(R.id.commoncell2_ttime);
        mAuthor = (TextView) findViewById(R.id.commoncell2_ttauthor);
        mThumbnail = (RoundedImageView) findViewById(R.id.commoncell2_tticon);

        RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.listclassiccell_text);
        // Minimum height is the text minimum plus the padding on top and bottom. With a 40 px
        // minimum and 8 px padding that is 40 + 2 x 8 = 56 px.
        mRelativeLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.classic_cell_text_min_height) +
        		 2 * getResources().getDimensionPixelOffset(R.dimen.classiccell_twitter_padding));

        if (!showPhoto) {
        	// Without photos the thumbnail is resized to the unloaded size on both sides and shows
        	// the same twittericon on every row; refresh never replaces it.
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mThumbnail.getLayoutParams();
        	params.height = context.getResources().getDimensionPixelSize(R.dimen.classic_list_twitte_thumbnail_unloaded_size);
        	params.width = context.getResources().getDimensionPixelSize(R.dimen.classic_list_twitte_thumbnail_unloaded_size);
        	mThumbnail.setImageBitmap(twittericon);
        } else {
        	// With photos only the corner radius is set here; the image itself comes from refresh.
        	mThumbnail.setImageRadius(radius);
        }
        setBackgroundColor(backgroundColor);
		mAuthor.setTextColor(labelColorValue);
		mAuthor.setTypeface(labelTypeFace);
		mAuthor.setTextSize(labelSizeValue);

		mLabel.setTextColor(labelColorValue);
		mLabel.setTypeface(labelTypeFace);
		mLabel.setTextSize(labelSizeValue);

        // The author-style parameters go to the time text, while the author account uses the
        // label's styling.
        mDate.setTextColor(authorColorValue);
        mDate.setTypeface(authorTypeFace);
        mDate.setTextSize(authorSizeValue);

        if (rtl) {
        	// Only the tweet text is right-aligned for RTL.
        	mLabel.setGravity(Gravity.RIGHT);
        }
	}

	public void refresh(GBTwitter tw, Bitmap bitmapdefault) {


        mLabel.setText(tw.getContent());
        mDate.setText(tw.getAgoString());
        mAuthor.setText(tw.getAuthorAccount());
        // Guarded by mShowPhoto so the shared icon set in initUI stays in place.
        if (mShowPhoto) {
            DataManager.instance().loadItemImage(tw.getLargeThumbnail(), mThumbnail, bitmapdefault);
        }
	}

	/**
	 * Each callback builds its dialog on the cell's context, with a localized title and one close
	 * button that only dismisses it.
	 */
	TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener() {

			@Override
			public void tweetSuccessfull() {
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
				alertBuilder.setTitle(Languages.getSuccessTitle());
				alertBuilder.setNeutralButton(getResources().getString(R.string.layout_commonsharer_alert_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuilder.show();
			}

			@Override
			public void tweetError() {
				final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
				alertBuilder.setTitle(Languages.getErrorTitle());
				alertBuilder.setNeutralButton(getResources().getString(R.string.layout_commonsharer_alert_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertBuilder.show();
			}

	};

}
