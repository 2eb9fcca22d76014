package com.obvizo.v2.activities;

import com.obvizo.v2.R;

/**
 * The video detail with its play and download buttons in a top bar.
 */
public class VideoDetailToolbarUpActivity extends VideoDetailClassicActivity {

	/**
	 * Only the layout differs; it must hold the same view ids the base classes look up.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_video_detail_toolbarup;
	}
}
