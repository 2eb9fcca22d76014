/*
 * One toolbar button whose ItemType lets a listener tell FAVORITE, SHARE and COMMENT apart, with
 * helpers that tint one icon mask for the on and off states.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

/**
 * One button of an AbstractToolbar; its type tells the listener what was clicked.
 */
public class CommonToolbarItem extends FrameLayout {

	public enum ItemType {
		FAVORITE, SHARE, COMMENT
	}

	protected ImageButton mImageButton;
	/**
	 * Null until setType is called; none of the constructors set it.
	 */
	private ItemType mType;

	public CommonToolbarItem(Context context) {
		super(context);
	}

	public CommonToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemType getType() {
		return mType;
	}

	public void setType(ItemType type) {
		mType = type;
	}

	/** The icon in the section's button icon colour. */
	protected BitmapDrawable createToolbarIconOn(Bitmap icon, String sectionId) {
		// createColoredBitmap keeps only the icon's alpha shape and fills it with the section's
		// colour, whatever colours the icon had.
		return new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(icon, Settings.getGbsettingsSectionDetailButtoniconcolor(sectionId)));
	}

	/** The icon in white. */
	protected BitmapDrawable createToolbarIconOff(Bitmap icon, String sectionId) {
		// The sectionId is unused here; the off state is always white.
		return new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(icon, Color.WHITE));
	}
}
