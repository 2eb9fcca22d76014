/*
 * Builds one list row that holds two video cells side by side, separated by a fixed-width spacer.
 * initUI must run once to build and style both cells; refresh then binds a pair of videos and
 * their adapter positions. Each InnerCell inflates its own layout, sizes its thumbnail to half the
 * screen at 16:9, shows one media overlay chosen by itemMedia, and reports taps to the listener by
 * position.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBVideo;

public class VideoListGridCell2 extends LinearLayout {

	/**
	 * Passed to each video's subtitle formatting on every refresh.
	 */
	private String mSectionId;
	private InnerCell leftCell;
	private InnerCell rightCell;

	public VideoListGridCell2(Context context) {
		super(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoListGridCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VideoListGridCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
    public void initUI(Context context, boolean showInfos, boolean showSummary, boolean showIcon,
            int forceImageRatioIndex, Typeface titleTypeface, int titleSize, int titleColor,
            Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor,
            SettingsConstants.SeparatorType separatorType, int separatorColor, int spacing, SettingsConstants.VideoItem itemMedia, int containerPadding, VideosListGridUneAdapter.GridUneListener listener, String sectionId, boolean isRtl) {
    	mSectionId = sectionId;
        // A taller row is used when thumbnails are shown.
        int resId = showIcon ? R.dimen.video_grid_une_height : R.dimen.video_grid_une_height_no_media;
        final int height = context.getResources().getDimensionPixelSize(resId);
        
        final AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, height);
        
        // AbsListView parameters, because the row is placed as an item of a list view.
        setLayoutParams(lpGlobal);
        setOrientation(LinearLayout.HORIZONTAL);
        
        leftCell = new InnerCell(context);
        
        leftCell.initUI(context, showInfos, showSummary, showIcon, forceImageRatioIndex, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, separatorType, separatorColor, itemMedia, containerPadding, listener, isRtl);
        // Width 0 with weight 1 on both cells splits the space left after the spacer evenly
        // between them.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        		0, 
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		1.0f);
        leftCell.setLayoutParams(llp);
        addView(leftCell);

        // An empty view as wide as spacing creates the gap between the two cells.
        View margin = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		spacing, 
        		LinearLayout.LayoutParams.MATCH_PARENT);
        margin.setLayoutParams(lp);
        addView(margin);
        rightCell = new InnerCell(context);
        
        // The right cell gets exactly the same styling as the left one.
        rightCell.initUI(context, showInfos, showSummary, showIcon, forceImageRatioIndex, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, backgroundColor, borderColor, separatorType, separatorColor, itemMedia, containerPadding, listener, isRtl);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
        		0,
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		1.0f);
        rightCell.setLayoutParams(rlp);
        addView(rightCell);

        setBackgroundColor(Color.TRANSPARENT);
		
		// Bottom padding equal to spacing makes the gap between rows match the gap between the two
		// cells.
		setPadding(0, 0, 0, spacing);
	}
	
	/**
	 * Either video may be null (for example, the last row of an odd-length list); that cell is
	 * then hidden.
	 */
	public void refresh(GBVideo videoLeft, GBVideo videoRight, Bitmap defaultIcon, int leftPos, int rightPos){
		leftCell.refresh(videoLeft, defaultIcon, leftPos, mSectionId);
		rightCell.refresh(videoRight, defaultIcon, rightPos, mSectionId);
	}
	
	
	
	/**
	 * One half of the row, reporting taps to the listener with the position set by the last
	 * refresh.
	 */
	public static class InnerCell extends RelativeLayout {

		private TextView mTitle;
		private TextView mSubtitle;
		private TextView mDuration;
		public ImageView mIcon;
		private boolean mShowInfos;
		private int mPosition;
		private View rlIcon;

		public InnerCell(Context context) {
            super(context);
            // Attaching the inflated layout to this cell lets initUI find the children with
            // findViewById.
            LayoutInflater.from(context).inflate(R.layout.video_list_grid_cell_inner, this, true);
        }

        public InnerCell(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(context).inflate(R.layout.video_list_grid_cell_inner, this, true);
        }

        public InnerCell(Context context, AttributeSet attrs) {
        	super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.video_list_grid_cell_inner, this, true);
        }

        public void initUI(Context context, boolean showInfos, boolean showSummary, boolean showIcon,
                final int forceImageRatioIndex, Typeface titleTypeface, int titleSize, int titleColor,
                Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, int borderColor,
                SettingsConstants.SeparatorType separatorType, int separatorColor, SettingsConstants.VideoItem itemMedia, int containerPadding, final VideosListGridUneAdapter.GridUneListener listener, boolean isRtl) {
            mTitle = (TextView) findViewById(R.id.news_list_news_title);
            mSubtitle = (TextView) findViewById(R.id.video_list_grid_subtitle);
            
            setBackgroundResource(R.drawable.selector_bg_generic_cell);
            
            // For right-to-left languages, title and subtitle are right-aligned.
            if (isRtl) {
                mTitle.setGravity(Gravity.RIGHT);
                mSubtitle.setGravity(Gravity.RIGHT);
            }
            
            mShowInfos = showInfos;
            
            mTitle.setTextColor(titleColor);
            mTitle.setTypeface(titleTypeface);
            mTitle.setTextSize(titleSize);
            mSubtitle.setTextColor(subtitleColor);
            mSubtitle.setTypeface(subtitleTypeface);
            mSubtitle.setTextSize(subtitleSize);

            // listener must be non-null. mPosition is read at tap time, so the tap reports the
            // position from the latest refresh.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickItem(mPosition);
                }
            });
            
            findViewById(R.id.video_list_grid_cell_background).setBackgroundColor(backgroundColor);

            // Without showIcon, mIcon and mDuration stay null, and refresh then skips the
            // thumbnail and duration.
            if (showIcon) {
            	rlIcon = findViewById(R.id.evnement_square_rlIcon);
                Resources res = GBApplication.getAppResources();
				final int padding = res.getDimensionPixelSize(R.dimen.classiccell_twitter_padding);
				// For example, a 1080 px screen with containerPadding 16 and padding 8 gives 1080
				// - 48 = 1032, then (1032 - 8) / 2 = 512 px wide and 512 * 0.5625 = 288 px high.
				int widthImage = res.getDisplayMetrics().widthPixels - (containerPadding * 3);
				widthImage = (widthImage - padding) / 2;
				// 16:9 thumbnail
				float height = widthImage * 0.5625f;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(widthImage, (int) height);
				rlIcon.setLayoutParams(lp);
				rlIcon.setVisibility(View.VISIBLE);
            	
                mIcon = (ImageView) findViewById(R.id.video_list_grid_icon);
                
                // Only one overlay is made visible: camera, duration text, or a play icon for any
                // other value.
                switch (itemMedia) {
				case CAMERA:
					findViewById(R.id.video_list_grid_camera).setVisibility(View.VISIBLE);
					break;
				case DURATION:
					mDuration = (TextView) findViewById(R.id.video_list_grid_duration);
					
					if (isRtl) {
						mDuration.setGravity(Gravity.RIGHT);
		            }
					
					mDuration.setVisibility(View.VISIBLE);
					break;
				default:
					findViewById(R.id.video_list_grid_play).setVisibility(View.VISIBLE);
					break;
				}
            }

            // All four border strips use the same colour.
            findViewById(R.id.video_list_grid_cell_border_left).setBackgroundColor(borderColor);
            findViewById(R.id.video_list_grid_cell_border_top).setBackgroundColor(borderColor);
            findViewById(R.id.video_list_grid_cell_border_right).setBackgroundColor(borderColor);
            findViewById(R.id.video_list_grid_cell_border_bottom).setBackgroundColor(borderColor);
        }

		public void refresh(GBVideo media, Bitmap defaultIcon, int position, String sectionId) {
			if(media==null){
				// INVISIBLE keeps the cell's layout space, so the other cell keeps its half of the
				// row width.
				setVisibility(View.INVISIBLE);
				
			} else {
				setVisibility(View.VISIBLE);
				mPosition = position;
				mTitle.setText(media.getTitle());
				// The subtitle is filled and shown only when showInfos is set; otherwise it is
				// removed from the layout with GONE.
				if (mSubtitle != null && mShowInfos) {
					mSubtitle.setText(media.formatSubtitle(sectionId));
					mSubtitle.setVisibility(View.VISIBLE);
				} else {
					mSubtitle.setVisibility(View.GONE);
				}

				// The thumbnail loads only when showIcon created mIcon, and defaultIcon is passed
				// to the loader. The duration is set only in DURATION mode.
				if(mIcon != null){
		            DataManager.instance().loadItemImage(media.getThumbnail(), mIcon, defaultIcon);
		            if(mDuration != null) {
		            	mDuration.setText(media.getDuration());
		            }
				}
			}
		}
		

    }	

}
