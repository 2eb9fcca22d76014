/*
 * Builds one row of a two-column article grid: a horizontal LinearLayout holding two InnerCell
 * halves separated by a fixed-width spacer. initUI must run once before refresh, because it
 * creates both halves, their text spans and their click handling. refresh then rebinds each half
 * to an article and a position, passing along the section id stored by initUI. Each half composes
 * one styled text of title plus subtitle or summary, loads its thumbnail through DataManager, and
 * reports its last bound position to the shared GridUneListener when clicked.
 */
package com.obvizo.v2.views.cells;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.utils.CustomTypefaceSpan;

/*
 *Des cellules avec une pour la gauche et une autre pour la droite
 */
public class ArticleListGridCell2 extends LinearLayout {
	
	/**
	 * Created in initUI and dereferenced by refresh, so initUI has to be called first.
	 */
	private InnerCell leftCell;
	private InnerCell rightCell;
	/**
	 * Kept only to pass to each half's refresh, where it feeds GBArticle.formatSubtitle.
	 */
	private String mSectionId;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ArticleListGridCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArticleListGridCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleListGridCell2(Context context) {
		super(context);
	}
	
	//init pour position item en paramètre
	public void initUI(Context context,
			boolean showInfos,
			boolean showSummary,
			boolean showThumb,
			int cesureOffset,
			Typeface infosTypeface,
			int infosSize,
			int infosColor,
			Typeface titleTypeface,
			int titleSize,
			int titleColor,
			int backgroundColor,
			int borderColor,
			SettingsConstants.SeparatorType divider,
			int separatorColor,
			int spacingBetween,
			VideosListGridUneAdapter.GridUneListener pListener,
			String sectionId,
			boolean isRtl) {
		
		
		this.mSectionId = sectionId;
		// One of two row-height dimensions is picked depending on whether thumbnails are shown;
		// the AbsListView params make this view a list or grid row.
		int height = context.getResources().getDimensionPixelSize(
				showThumb ? R.dimen.grid2cell2_row_height_with_thumb : R.dimen.grid2cell2_row_height_without_thumb);
		
		AbsListView.LayoutParams lpGlobal = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		this.setLayoutParams(lpGlobal);
		
		this.setOrientation(LinearLayout.HORIZONTAL);

		//Cellule de gauche
		leftCell = new InnerCell(context);
		// The outer method takes the infos style before the title style, but InnerCell.initUI
		// takes title first and subtitle second, so the infos typeface, size and colour become
		// each half's subtitle style.
		leftCell.initUI(context, showInfos, showSummary, showThumb, cesureOffset,
				titleTypeface, titleSize, titleColor, infosTypeface, infosSize, infosColor,
					backgroundColor, borderColor, divider, separatorColor, pListener, isRtl);

		// Width 0 with weight 1 on both halves splits the width left over after the spacer
		// equally between them.
		LayoutParams llp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		leftCell.setLayoutParams(llp);
		addView(leftCell);
		
		//Espace entre les cellules
		View fenetre = new View(context);
		// spacingBetween sets both the spacer width and the bottom padding below, so horizontal
		// and vertical gaps between cells are equal.
		LayoutParams lp = new LayoutParams(spacingBetween, LayoutParams.MATCH_PARENT);
		fenetre.setLayoutParams(lp);
		addView(fenetre);
		
		//cellule de droite 
		rightCell = new InnerCell(context);
		rightCell.initUI(context, showInfos, showSummary, showThumb, cesureOffset,
				titleTypeface, titleSize, titleColor, infosTypeface, infosSize, infosColor,
					backgroundColor, borderColor, divider, separatorColor, pListener, isRtl);
		
		LayoutParams rlp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		rightCell.setLayoutParams(rlp);
		addView(rightCell);
		
		this.setBackgroundColor(Color.TRANSPARENT);
		//Padding vertical entre les groupes de cellules
		setPadding(0, 0, 0, spacingBetween);
		
	}
	
	/**
	 * A null article hides only its own half; pos1 and pos2 are the positions each half later
	 * hands to the click listener.
	 */
	public void refresh (GBArticle article1, GBArticle article2, Bitmap defaultIcon, int pos1, int pos2) {
		leftCell.refresh(article1, defaultIcon, pos1, mSectionId);
		rightCell.refresh(article2, defaultIcon, pos2, mSectionId);
	}
	
	public class InnerCell extends RelativeLayout {
		
		private TextView mTitleAndDescription;
		public ImageView mIcon;	
		private boolean mShowInfos;
		private boolean mShowSummary;
		private int mCesureOffset;
		/**
		 * Set on each refresh and read by the click listener installed once in initUI, so a
		 * recycled cell reports the article it currently shows.
		 */
		private int mPosition;
		
		/**
		 * Span objects are built once per cell in initUI and reattached to each new
		 * SpannableStringBuilder that refresh creates.
		 */
		private AbsoluteSizeSpan mTitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mTitleCustomTypefaceSpan;
		private ForegroundColorSpan mTitleForegroundColorSpan;
		
		private AbsoluteSizeSpan mSubtitleAbsoluteSizeSpan;
		private CustomTypefaceSpan mSubtitleCustomTypefaceSpan;
		private ForegroundColorSpan mSubtitleForegroundColorSpan;
		
		public InnerCell(Context context) {
			super(context);
			// Attaching the inflated layout to this cell is what lets initUI find its views with
			// findViewById.
			LayoutInflater.from(context).inflate(R.layout.grid_une_inner_item, this, true);
		}
		
		public void initUI(Context context,
				boolean showInfos, boolean showSummary,
				boolean showThumb,
				int cesureOffset,
				Typeface titleTypeface,
				int titleSize,
				int titleColor,
				Typeface subtitleTypeface,
				int subtitleSize,
				int subtitleColor,
				int backgroundColor,
				int borderColor,
				SettingsConstants.SeparatorType divider,
				int separatorColor,
				VideosListGridUneAdapter.GridUneListener pListener,
				boolean isRtl) {
			
			setBackgroundResource(R.drawable.bgd_v2_grid_cell);
			
			mTitleAndDescription = (TextView) findViewById(R.id.article_title_description);
			mIcon = (ImageView) findViewById(R.id.article_icon);
			
			mShowInfos = showInfos;
			mShowSummary = showSummary;
			mCesureOffset = cesureOffset;
			
			// The true flag gives the size in density-independent pixels rather than raw pixels.
			mTitleAbsoluteSizeSpan = new AbsoluteSizeSpan(titleSize, true);
			mTitleCustomTypefaceSpan = new CustomTypefaceSpan("", titleTypeface);
			mTitleForegroundColorSpan = new ForegroundColorSpan(titleColor);
			
			mSubtitleAbsoluteSizeSpan = new AbsoluteSizeSpan(subtitleSize, true);
			mSubtitleCustomTypefaceSpan = new CustomTypefaceSpan("", subtitleTypeface);
			mSubtitleForegroundColorSpan = new ForegroundColorSpan(subtitleColor);
			
			// Only right alignment is applied; with isRtl false the layout's own gravity is kept.
			if(isRtl) {
				mTitleAndDescription.setGravity(Gravity.RIGHT);
			}
			
			mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE); //thumb
			mTitleAndDescription.setBackgroundColor(backgroundColor); //couleur de bckgrd
			
			//event de click sur l'item
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pListener.onClickItem(mPosition);
				}	
			});
			
			//Couleur de bordure
			findViewById(R.id.vertical_border_01).setBackgroundColor(borderColor);
			findViewById(R.id.vertical_border_02).setBackgroundColor(borderColor);
			findViewById(R.id.horizontal_border_01).setBackgroundColor(borderColor);
			findViewById(R.id.horizontal_border_02).setBackgroundColor(borderColor);
			
		}
		
		//Si l'article est à null ou si il y a un nombre imparrittem alors on mask la cellule
		public void refresh (GBArticle article, Bitmap defaultIcon, int position, String sectionId) {
			if (article == null) {
				// INVISIBLE rather than GONE keeps this half's weight in the row, so the other
				// half stays at half width instead of stretching.
				this.setVisibility(View.INVISIBLE);
			} else {
				mPosition = position;
				this.setVisibility(View.VISIBLE);

				SpannableStringBuilder titleAndDescription;
				if (mShowInfos) {	
					// Infos mode puts the formatted subtitle on the first line and the title after
					// a newline; the summary is not used in this branch even when showSummary is
					// set.
					titleAndDescription = new SpannableStringBuilder(article.formatSubtitle(sectionId));
					
					int lengthTmp = titleAndDescription.length();
					
					titleAndDescription.append("\n"+ article.getTitle());

					// Skipped for an empty subtitle, since SpannableStringBuilder rejects
					// zero-length SPAN_EXCLUSIVE_EXCLUSIVE spans.
					if(lengthTmp != 0) {
						titleAndDescription.setSpan(mSubtitleAbsoluteSizeSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						titleAndDescription.setSpan(mSubtitleCustomTypefaceSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						titleAndDescription.setSpan(mSubtitleForegroundColorSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					// Title spans start at lengthTmp and so include the newline. Example: subtitle
					// "Sport" (5 chars) and title "Match" give "Sport\nMatch" of length 11;
					// subtitle style covers 0–5, title style 5–11.
					titleAndDescription.setSpan(mTitleAbsoluteSizeSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleAndDescription.setSpan(mTitleCustomTypefaceSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleAndDescription.setSpan(mTitleForegroundColorSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				} else {
					// Without infos the order flips: title first in title style, then, if enabled,
					// the summary from getSummaryWithCesure(mCesureOffset) in subtitle style.
					titleAndDescription = new SpannableStringBuilder(article.getTitle());
					
					int lengthTmp = titleAndDescription.length();

					if(mShowSummary) {
						String summary = article.getSummaryWithCesure(mCesureOffset);
						titleAndDescription.append("\n" + summary);
					}
					
					if(lengthTmp != 0) {
						titleAndDescription.setSpan(mTitleAbsoluteSizeSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						titleAndDescription.setSpan(mTitleCustomTypefaceSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						titleAndDescription.setSpan(mTitleForegroundColorSpan, 0, lengthTmp, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					titleAndDescription.setSpan(mSubtitleAbsoluteSizeSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleAndDescription.setSpan(mSubtitleCustomTypefaceSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleAndDescription.setSpan(mSubtitleForegroundColorSpan, lengthTmp, titleAndDescription.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
				
				mTitleAndDescription.setText(titleAndDescription);
				
				// The DataManager singleton receives the target ImageView and defaultIcon; this
				// call is made whether or not thumbnails are shown.
				DataManager.instance().loadItemImage(article.getThumbnail(), mIcon, defaultIcon);
			}
		}
	}

}
