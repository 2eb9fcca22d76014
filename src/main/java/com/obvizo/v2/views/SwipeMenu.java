/*
 * A side menu whose look comes from Settings and whose entries are an expandable list. Each
 * constructor inflates the panel layout. initUI must follow: it finds the views, applies the
 * background and header settings and attaches the adapter. A tap on a group with children expands
 * it and collapses the others; a tap on a group with none asks the hosting SwipeActivity to switch
 * to that group's target. SwipeLayout sets DISABLED to block touches while the menu is closed.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.SwipeMenuSectionsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class SwipeMenu extends RelativeLayout {
	
	private ImageView mBackground;
	private ImageView mHeaderBanner;
	private TextView mHeaderTitle;
	private ExpandableListView mMenuList;

	/**
	 * -1 means no group is selected; selectedSubindex uses -1 the same way for children.
	 */
	private int selectedIndex = -1;
	private int selectedSubindex = -1;

	private SwipeMenuSectionsAdapter mAdapter = null;
	
	/**
	 * Written by SwipeLayout: true while the menu is closed, so onInterceptTouchEvent takes every
	 * touch away from the list.
	 */
	public boolean DISABLED  = true;
	
	/**
	 * Creates the menu and inflates its layout
	 */
	@SuppressLint("NewApi")
	public SwipeMenu(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.view_swipe_panel, this, true);
	}

	public SwipeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.view_swipe_panel, this, true);
	}

	public SwipeMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.view_swipe_panel, this, true);
	}

	/**
	 * Initializes the menu list and background views
	 */
	public void initUI(Context context, String[] targets) {
		
		mHeaderBanner = (ImageView) findViewById(R.id.swipe_panel_header);
		mHeaderTitle = (TextView) findViewById(R.id.swipe_panel_header_title);
		mBackground = (ImageView) findViewById(R.id.swipe_panel_background);
		mMenuList = (ExpandableListView) findViewById(R.id.swipe_panel_units);
		
		//if a url for menu background exists, then only use the image.
		String backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		// A background image URL wins over the color, and only one of the two is applied.
		if (backgroundImageUrl != null) {
			Drawable b = DataManager.instance().getSettingsDrawable(backgroundImageUrl);
			mBackground.setImageDrawable(b); 
		} else {
			mBackground.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}
		
		//if a url for header exists, use the image and discard the rest.  if not, then color only.
		String headerImageUrl = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
		if (headerImageUrl != null) {
			Bitmap b = DataManager.instance().getSettingsBitmap(headerImageUrl);
			mHeaderBanner.setImageBitmap(b);
		} else {
			mHeaderBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
		}
		
		String headerTitleImage = Settings.getGbsettingsRootHeaderTitleimageImageurl();
		String title = Settings.getGbsettingsRootHeaderTitle();
		
		// A title image wins over text. The text styling, font and right-to-left alignment apply
		// only when there is no image and a title string exists.
		if (headerTitleImage != null) {
			Bitmap b = DataManager.instance().getSettingsBitmap(headerTitleImage);
			mHeaderTitle.setBackgroundDrawable(new BitmapDrawable(b));
		} else if (title != null) {
			mHeaderTitle.setText(title);
			mHeaderTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
			mHeaderTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
			mHeaderTitle.setShadowLayer(
					Settings.getGbsettingsRootHeaderTitlefontShadowSize(),
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(),
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(),
					Settings.getGbsettingsRootHeaderTitlefontShadowColor());
			mHeaderTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootHeaderTitlefontUrl()));
			if (Settings.getGbsettingsIsrtl()) {
				mHeaderTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		}
		
		// targets is indexed by group position, so it needs at least as many entries as the
		// adapter has groups.
		mAdapter = new SwipeMenuSectionsAdapter(this, context, targets);
		mMenuList.setAdapter(mAdapter);
		mMenuList.setGroupIndicator(null);
		mMenuList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		mMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// An open group just closes. A closed group with children becomes the only open
				// group and the selected index. A group with no children closes all groups, clears
				// the subindex and navigates, which needs the context to be a SwipeActivity.
				// Returning true stops the list's own expand handling.
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else if (mAdapter.getChildrenCount(groupPosition) != 0) {
					closeAllGroups();
					parent.expandGroup(groupPosition);
					setSelectedIndex(groupPosition);
				} else {
					closeAllGroups();
					setSelectedSubindex(-1);
					((SwipeActivity) context).switchMenuEntry(targets[groupPosition]);
				}
				return true;
			}

		});
		
	}

	/**
	 * Sets the index of the current selected entry
	 */
	public void setSelectedIndex(int index) {
		// Refreshing the adapter makes the list redraw its rows with the new selection.
		selectedIndex = index;
		((BaseAdapter) mMenuList.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Sets the group index without refreshing the list. A group with children is expanded with its
	 * first child selected, and that selection does the refresh. mAdapter is set in initUI, so
	 * that must run first.
	 */
	public void InitSelectedStates(int index) {
		selectedIndex = index;
		if (mAdapter.getChildrenCount(index) != 0) {
			mMenuList.expandGroup(index);
			setSelectedSubindex(0);
		}
	}
	
	/**
	 * Gets the index of the current selected entry
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Sets the index of the current selected subentry
	 */
	public void setSelectedSubindex(int index) {
		selectedSubindex = index;
		((BaseAdapter) mMenuList.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Gets the index of the current selected subentry
	 */
	public int getSelectedSubindex() {
		return selectedSubindex;
	}


	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While DISABLED this returns true, so every touch goes to this layout and none reaches
		// the list.
		return DISABLED ? true : super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * Collapses each group; it runs before another group expands, so at most one stays open.
	 */
	private void closeAllGroups() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mMenuList.collapseGroup(i);
		}
	}
    
}
