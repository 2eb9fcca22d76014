/*
 * Inflates the row layout into this vertical LinearLayout. initUI then sizes and styles the
 * separator: it turns the height from dp into pixels, then applies the type and colour through
 * CommonCell's shared separator code. That code hides the separator when the type is NONE or null.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;

/**
 * List row whose content (commoncell2_content) sits above a separator of a chosen type and height.
 */
public class CommonCell2 extends LinearLayout {

	public CommonCell2(Context context) {
		super(context);
		init(context);
	}

	public CommonCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_common_cell2, this, true);
	}

	/** The separator's height is in dp. */
	public void initUI(Context context, int separatorColor, SettingsConstants.SeparatorType type, int height) {
		View separator = findViewById(R.id.commoncell2_separator);
		ViewGroup.LayoutParams params = separator.getLayoutParams();
		// The height is set even when the type will go on to hide the separator.
		params.height = UiUtils.convertDpToPixel(height, context);
		// Setting the params back makes the separator request a new layout at the new height.
		separator.setLayoutParams(params);
		CommonCell.applySeparator(separator, type, separatorColor);
	}
}
