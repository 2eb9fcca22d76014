/*
 * Lays out three centred toolbar items in a horizontal row: favorite, share and comment, in that
 * order. Each item is built the same way from its icon resource and its type, with the shared
 * enabled and disabled colours, the section id and the listener. Only the favorite item is kept in
 * a field, so that its selected state can be changed later.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obvizo.v2.R;

/**
 * The photo cell's toolbar: favorite, share and comment buttons over the photo.
 */
public class PhotoListInstagramNewToolbar extends AbstractToolbar {

	/**
	 * Both colours are black with partial alpha, and the enabled colour is more opaque than the
	 * disabled one.
	 */
	private static final int ITEM_COLOR = 0x99000000;
	private static final int ITEM_DISABLED_COLOR = 0x44000000;

	private PhotoInstagramNewToolbarItem mFavorite;

	public PhotoListInstagramNewToolbar(Context context) {
		super(context);
	}

	public PhotoListInstagramNewToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initUI(Context context, String sectionId, CommonToolbarListener listener) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mFavorite = addItem(context, sectionId, listener, CommonToolbarItem.ItemType.FAVORITE, R.drawable.toolbar_favorite);
		addItem(context, sectionId, listener, CommonToolbarItem.ItemType.SHARE, R.drawable.toolbar_share);
		addItem(context, sectionId, listener, CommonToolbarItem.ItemType.COMMENT, R.drawable.toolbar_comment);
	}

	private PhotoInstagramNewToolbarItem addItem(Context context, String sectionId, CommonToolbarListener listener, CommonToolbarItem.ItemType type, int iconRes) {
		PhotoInstagramNewToolbarItem item = new PhotoInstagramNewToolbarItem(context);
		item.initUI(context, sectionId, BitmapFactory.decodeResource(getResources(), iconRes), listener, type, ITEM_COLOR, ITEM_DISABLED_COLOR);
		addView(item);
		return item;
	}

	/**
	 * Call this only after initUI; until then mFavorite is null.
	 */
	public void setFavoriteSelected(boolean selected) {
		mFavorite.setSelected(selected);
	}
}
