package com.ralvitec.mobileapp.model;

import java.util.List;

/**
 * A page of a game's YouTube videos (get_youtube.php), shaped like NewsResponse: a message and
 * the list, which a load-more appends to.
 */
public class VideoResponse {
	public String message;
	public List<Item> data;

	public String getMessage() {
		return message;
	}

	public List<Item> getData() {
		return data;
	}

	public void appenData(List<Item> data) {
		this.data.addAll(data);
	}

	/**
	 * One video: its title, publish date, medium thumbnail URL, watch link and YouTube id.
	 */
	public static class Item {
		public String title;
		public String publishedAt;
		public String medium;
		public String link;
		public String videoId;

		public String getTitle() {
			return title;
		}

		public String getPublishedAt() {
			return publishedAt;
		}

		public String getMedium() {
			return medium;
		}

		public String getLink() {
			return link;
		}

		public String getVideoId() {
			return videoId;
		}
	}
}
