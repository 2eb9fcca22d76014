package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of CommonToolbarItem buttons that report their clicks to a CommonToolbarListener.
 */
public abstract class AbstractToolbar extends LinearLayout {

	/**
	 * The listener receives the clicked item; its getType tells which button it was.
	 */
	public interface CommonToolbarListener {
		void notifyToolbarButtonClicked(CommonToolbarItem item);
	}

	/**
	 * One constructor is for building in code, the other for inflating from XML.
	 */
	public AbstractToolbar(Context context) {
		super(context);
	}

	public AbstractToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Builds the items of the toolbar with the section's colours. */
	public abstract void initUI(Context context, String sectionId, CommonToolbarListener listener);
}
