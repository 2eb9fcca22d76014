package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvizo.v2.R;

/**
 * A single row telling that the app is gone fishing (temporarily unavailable), shown in place of a
 * list while the backend answers that the app is deactivated.
 */
public class GoneFishingAdapter extends BaseAdapter {

	private Context mContext;

	public GoneFishingAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Always one row, whatever the data.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The row opens nothing. */
	@Override
	public boolean isEnabled(int position) {
		// Both methods return false so the list treats the row as not clickable.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The text never changes, so a recycled row is returned untouched.
		if (convertView != null)
			return convertView;
		TextView tv = new TextView(mContext);
		int padding = mContext.getResources().getDimensionPixelSize(R.dimen.adapters_row_padding);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setText(R.string.adapters_gone_fishing);
		return tv;
	}
}
