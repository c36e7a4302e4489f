package com.ralvitec.mobileapp.model;

/**
 * The "result" of get_updateshare: the news id and its new share count, both as text.
 */
public class ShareResponse {

	public String message;
	public String news_id;
	public String share;

	public String getMessage() {
		return message;
	}
	public String getNews_id() {
		return news_id;
	}
	public String getShare() {
		return share;
	}

}
