package com.ralvitec.mobileapp.model;

import java.util.List;

/**
 * The games and items an event offers (event2017/show_item), read by NewsDetailActivity's game
 * selector: each entry's name, cover picture and item id.
 */
public class GameListResponse {
	public String message;
	public List<Item> data;

	public String getMessage() {
		return message;
	}

	public List<Item> getData() {
		return data;
	}

	public static class Item {
		public String name;
		public String img_cover;
		public String item_id;

		public String getName() {
			return name;
		}

		public String getImg_cover() {
			return img_cover;
		}

		public String getItem_id() {
			return item_id;
		}
	}
}
