/*
 * Holds three string values, a message, a news id and a like value, each in a public field with
 * its own setter and getter.
 */
package com.ralvitec.mobileapp.model;

public class NewsLike {

	public String message;
	public String news_id;
	public String like;
	
	
	public void setMessage(String message) {
		this.message = message;
	}
	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}
	public void setLike(String like) {
		this.like = like;
	}
	
	
	public String getMessage() {
		return message;
	}
	public String getNews_id() {
		return news_id;
	}
	public String getLike() {
		return like;
	}
	
	

}
