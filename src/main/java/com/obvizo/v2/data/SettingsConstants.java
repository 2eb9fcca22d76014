/*
 * Holds only nested enums with no fields or methods, so a setting value is just one of these
 * constants.
 */
package com.obvizo.v2.data;

/**
 * Values of the enumerated settings.
 */
public class SettingsConstants {

	/**
	 * NONE in SeparatorType and NONE in VideoItem are distinct constants of different enum types.
	 */
	public enum SeparatorType {NONE, PLAIN, DOTTED}

	public enum ThumbFormat {SQUARE, WIDE}

	public enum ThumbPosition {LEFT, RIGHT}

	public enum VideoItem {NONE, PLAY, CAMERA, DURATION}

	public enum ModuleType {EVENTS, DOWNLOADS, NODES, LIVE, CLICKTO}

	public enum TemplateType {EVENT_LIST_CLASSIC, DOWNLOADS_LIST_CLASSIC, NODE_LIST_SCRATCH,
		LIVE_RADIO_NEW_CLASSIC, LIVE_VIDEO_NEW_CLASSIC, LIVEPLUS_RADIO_NEW_CLASSIC,
		VIDEO_DETAIL_CLASSIC, VIDEO_DETAIL_TOOLBARUP}
}
