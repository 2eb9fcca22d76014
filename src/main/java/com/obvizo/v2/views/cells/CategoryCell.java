/*
 * A category row: each of the three constructors lets CommonCell build its frame, inflates
 * cell_category into that frame's content_container, and fixes the row to full width and the
 * category_height dimension.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

public class CategoryCell extends CommonCell {
	
	public CategoryCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// content_container has to exist once the superclass constructor returns, since the
		// category layout is attached inside it rather than to this view.
		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.content_container);
		LayoutInflater.from(context).inflate(R.layout.cell_category, contentContainer, true);
		// The height is read from GBApplication's resources, not from the passed context.
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_height)));
	}

	public CategoryCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.content_container);
		LayoutInflater.from(context).inflate(R.layout.cell_category, contentContainer, true);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_height)));
	}

	public CategoryCell(Context context) {
		super(context);

		ViewGroup contentContainer = (ViewGroup) this.findViewById(R.id.content_container);
		LayoutInflater.from(context).inflate(R.layout.cell_category, contentContainer, true);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_height)));
	}

}
