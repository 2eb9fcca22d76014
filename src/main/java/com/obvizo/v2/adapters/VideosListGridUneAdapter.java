package com.obvizo.v2.adapters;

/**
 * Grid list of items shown two a row (VideoListGridCell2, ArticleListGridCell2); the rows report
 * taps through its {@link GridUneListener}.
 */
public class VideosListGridUneAdapter {

	/** Told the position of the item tapped in a grid row. */
	public interface GridUneListener {
		void onClickItem(int position);
	}
}
