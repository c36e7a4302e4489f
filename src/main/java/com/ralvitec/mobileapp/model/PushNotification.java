/*
 * Serializable holder for seven strings describing a push notification: an isOtherNews value, a
 * news link, a title, a sound, small and large icon values, and the message text in mess. Each has
 * a plain setter and getter alongside its public field.
 */
package com.ralvitec.mobileapp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the serialization id the runtime
 * derives.
 */
public class PushNotification implements Serializable {
	
	public String 	isOtherNews,
					news_link,
					title,
					sound,
					smallIcon,
					largeIcon,
					mess;
	public void setIsOtherNews(String isOtherNews) {
		this.isOtherNews = isOtherNews;
	}
	public void setNews_link(String newsLink) {
		this.news_link = newsLink;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setSound(String sound) {
		this.sound = sound;
	}
	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}
	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}
	public void setMess(String mess) {
		this.mess = mess;
	}
	
	public String getIsOtherNews() {
		return isOtherNews;
	}
	public String getNews_link() {
		return news_link;
	}
	public String getTitle() {
		return title;
	}
	public String getSound() {
		return sound;
	}
	public String getSmallIcon() {
		return smallIcon;
	}
	public String getLargeIcon() {
		return largeIcon;
	}
	public String getMess() {
		return mess;
	}
	
	
}
