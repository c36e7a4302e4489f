/*
 * Holds the banner list with its message; each BannerItem carries one event's cover, links, name,
 * dates, category and views.
 */
package com.ralvitec.mobileapp.model;

import java.util.List;

/**
 * The "result" of get_banner: the banners to show above the feed.
 */
public class BannerResponse {
	public String message;
	public List<BannerItem> data;

	public String getMessage() {
		return message;
	}
	public List<BannerItem> getData() {
		return data;
	}

	/**
	 * Every field is a String, the dates and the view count included, so a caller must parse them
	 * before comparing or counting.
	 */
	public static class BannerItem {
		public String event_cover,
				mobile_link,
				desktop_link,
				event_id,
				event_name,
				start_date,
				category,
				event_end,
				views;

		public String getEvent_cover() {
			return event_cover;
		}
		public String getMobile_link() {
			return mobile_link;
		}
		public String getDesktop_link() {
			return desktop_link;
		}
		public String getEvent_id() {
			return event_id;
		}
		public String getEvent_name() {
			return event_name;
		}
		public String getStart_date() {
			return start_date;
		}
		public String getCategory() {
			return category;
		}
		public String getEvent_end() {
			return event_end;
		}
		public String getViews() {
			return views;
		}
	}
}
