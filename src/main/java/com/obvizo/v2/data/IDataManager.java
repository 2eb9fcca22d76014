package com.obvizo.v2.data;

import java.util.ArrayList;

import com.obvizo.v2.models.GBItem;

/** The data layer's callbacks and the feed page it answers with. */
public interface IDataManager {

	/** Answered on the main thread. */
	interface ItemsListener {
		void itemsRetrieved(ItemsContainer container);
		void itemsNotRetrieved();
	}

	/** An image downloaded to a local file. Answered on the main thread. */
	interface ImageListener {
		void imageRetrieved(String uid, String absolutePath);
	}

	/** One feed page: its items and the next page's URL (null on the last page). */
	class ItemsContainer {
		public ArrayList<GBItem> items = new ArrayList<GBItem>();
		public String nextPage;
	}
}
