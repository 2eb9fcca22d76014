/*
 * Turns a CommonCell into a card. The separator is styled as in CommonCell, and the content
 * container gets a filled background with a border stroke. The cell's own padding leaves cellSpace
 * on the left, top and right, but none at the bottom. Unlike CommonCell.initUI, this does not
 * colour the side border views.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A CommonCell drawn as a card: a bordered background, with cellSpace of room around it.
 */
public class CommonSpacedCell extends CommonCell {

	public CommonSpacedCell(Context context) {
		super(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initUI(Context context, int borderColor, SettingsConstants.SeparatorType type, int separatorColor, int backgroundColor, int cellSpace) {
		applySeparator(findViewById(R.id.common_cell_separator), type, separatorColor);
		GradientDrawable card = new GradientDrawable();
		card.setColor(backgroundColor);
		// The stroke width comes from a dimension resource, and only its colour comes from the
		// caller.
		card.setStroke(getResources().getDimensionPixelSize(R.dimen.common_cell_border), borderColor);
		mContent.setBackgroundDrawable(card);
		setPadding(cellSpace, cellSpace, cellSpace, 0);
	}

	/**
	 * This replaces the whole content padding, including any padding set by addCommonPadding.
	 */
	public void setCustomPadding(int left, int top, int right, int bottom) {
		mContent.setPadding(left, top, right, bottom);
	}
}
