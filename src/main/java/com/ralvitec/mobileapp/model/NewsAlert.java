/*
 * Serializable holder for sixteen string values describing an alert, a game and a news entry,
 * including links, images, start and end dates, a view count and an isOtherNews value. Each value
 * sits in a public field with a plain setter and getter. Nothing is validated or converted, and a
 * fresh instance has every field null.
 */
package com.ralvitec.mobileapp.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class structure, and
 * adding, removing or retyping a field changes it.
 */
public class NewsAlert implements Serializable{
	public String alert;
	public String news_link;
	public String id;
	public String gameName;
	public String gameIcon;
	public String gameCover;
	public String date;
	public String dateStart;
	public String dateEnd;
	public String views;
	public String image;
	public String title;
	public String titleNews;
	public String link;
	public String isOtherNews;
	public String gameID;
	
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}
	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}
	public void setGameCover(String gameCover) {
		this.gameCover = gameCover;
	}
	public void setGameID(String gameID) {
		this.gameID = gameID;
	}
	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setIsOtherNews(String isOtherNews) {
		this.isOtherNews = isOtherNews;
	}
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * The parameter is camel-cased while the field keeps its underscore, so callers pass newsLink
	 * and it is stored in news_link.
	 */
	public void setNews_link(String newsLink) {
		this.news_link = newsLink;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitleNews(String titleNews) {
		this.titleNews = titleNews;
	}
	public void setViews(String views) {
		this.views = views;
	}
	
	public String getAlert() {
		return alert;
	}
	public String getDate() {
		return date;
	}
	public String getDateEnd() {
		return dateEnd;
	}
	public String getDateStart() {
		return dateStart;
	}
	public String getGameCover() {
		return gameCover;
	}
	public String getGameID() {
		return gameID;
	}
	public String getGameIcon() {
		return gameIcon;
	}
	public String getGameName() {
		return gameName;
	}
	public String getId() {
		return id;
	}
	public String getImage() {
		return image;
	}
	/**
	 * Reads isOtherNews but uses an is-prefix with a String return, so code looking for
	 * getIsOtherNews on this class will not find it.
	 */
	public String isIsOtherNews() {
		return isOtherNews;
	}
	public String getLink() {
		return link;
	}
	public String getNews_link() {
		return news_link;
	}
	public String getTitle() {
		return title;
	}
	public String getTitleNews() {
		return titleNews;
	}
	public String getViews() {
		return views;
	}
	
}
