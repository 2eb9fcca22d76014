package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.SwipeMenu;

/**
 * The swipe menu entries: one group per section target, the selected one highlighted.
 */
public class SwipeMenuSectionsAdapter extends BaseExpandableListAdapter {

	private SwipeMenu mMenu;
	private Context mContext;
	private String[] mTargets;

	public SwipeMenuSectionsAdapter(SwipeMenu menu, Context context, String[] targets) {
		mMenu = menu;
		mContext = context;
		mTargets = targets;
	}

	@Override
	public int getGroupCount() {
		return mTargets.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTargets[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.swipe_menu_row, parent, false);
		}
		String sectionId = mTargets[groupPosition];
		TextView title = (TextView) convertView.findViewById(R.id.swipe_menu_row_title);
		title.setText(Settings.getGbsettingsSectionsTitle(sectionId));
		title.setTextColor(Settings.getGbsettingsRootMenuFontColor());

		ImageView icon = (ImageView) convertView.findViewById(R.id.swipe_menu_row_icon);
		String iconUrl = Settings.getGbsettingsSectionsIconImageurl(sectionId);
		if (iconUrl != null) {
			icon.setImageBitmap(DataManager.instance().getSettingsBitmap(iconUrl));
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		convertView.setBackgroundColor(groupPosition == mMenu.getSelectedIndex() ? Settings.getGbsettingsRootMenuSelectedcolor() : 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
