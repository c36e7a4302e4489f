/*
 * Holds one notification as twenty-one string fields: its alert text, news and game details,
 * links, images, dates, two category values, a read marker, a key and a receive date. It can be
 * built empty and filled through setters, or filled at once by the long constructor, whose
 * parameter order differs from the field order. Every field is public, so the getters and setters
 * are only one way in, and none of them checks or converts a value.
 */
package com.ralvitec.mobileapp.model;

public class NotificationRecord {
	public String	alert,
					news_link,
					id,
					gameName,
					gameIcon,
					gameCover,
					date,
					dateStart,
					dateEnd,
					categoryIOS,
					category,
					views,
					image,
					title,
					titleNews,
					link,
					isOtherNews,
					gameID,
					isReaded,
					keyId,
					dateReceiver;
	

	/**
	 * Leaves every field null, for callers that fill the record through setters.
	 */
	public NotificationRecord(){}
	
	/**
	 * The first argument, key, lands in keyId, not in id, which is the fourth. The twentieth goes
	 * to dateReceiver and the twenty-first to isReaded, the reverse of their field order. All
	 * twenty-one are Strings, so swapped arguments compile and land in the wrong fields without
	 * warning. Example: passing (k, a, n, i, ...) sets keyId to k and id to i.
	 */
	public NotificationRecord(String key, String alert, String news_link, String id,
    		String gameName, String gameIcon, String gameCover, String date,
    		String dateStart, String dateEnd, String category_ios, String category,
    		String views, String image, String title, String titleNews, String link,
    		String other, String gameId, String dateReceiver, String isReaded) {
    	
    	this.alert = alert;
        this.news_link = news_link;
        this.id = id;
        this.gameName = gameName;
        this.gameIcon = gameIcon;
        this.gameCover = gameCover;
        this.date = date;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        // Assigned without this because the field name categoryIOS differs from the parameter
        // category_ios; likewise the parameter other goes to isOtherNews.
        categoryIOS = category_ios;
        this.category = category;
        this.views = views;
        this.image = image;
        this.title = title;
        this.titleNews = titleNews;
        this.link = link;
        this.isOtherNews = other;
        this.gameID = gameId;
        this.isReaded = isReaded;
        this.keyId = key;
        this.dateReceiver = dateReceiver;
    }
	
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public void setNews_link(String newsLink) {
		this.news_link = newsLink;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}
	public void setGameCover(String gameCover) {
		this.gameCover = gameCover;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}
	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}
	public void setCategoryIOS(String categoryIOS) {
		this.categoryIOS = categoryIOS;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setViews(String views) {
		this.views = views;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTitleNews(String titleNews) {
		this.titleNews = titleNews;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setIsOtherNews(String isOtherNews) {
		this.isOtherNews = isOtherNews;
	}
	public void setGameID(String gameID) {
		this.gameID = gameID;
	}
	/**
	 * Takes any string; nothing here restricts the read marker to particular values.
	 */
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public void setDateReceiver(String dateReceiver) {
		this.dateReceiver = dateReceiver;
	}

	public String getAlert() {
		return alert;
	}
	public String getNews_link() {
		return news_link;
	}
	public String getId() {
		return id;
	}
	public String getGameName() {
		return gameName;
	}
	public String getGameIcon() {
		return gameIcon;
	}
	public String getGameCover() {
		return gameCover;
	}
	public String getDate() {
		return date;
	}
	public String getDateStart() {
		return dateStart;
	}
	public String getDateEnd() {
		return dateEnd;
	}
	public String getCategoryIOS() {
		return categoryIOS;
	}
	public String getCategory() {
		return category;
	}
	public String getViews() {
		return views;
	}
	public String getImage() {
		return image;
	}
	public String getTitle() {
		return title;
	}
	public String getTitleNews() {
		return titleNews;
	}
	public String getLink() {
		return link;
	}
	public String getIsOtherNews() {
		return isOtherNews;
	}
	public String getGameID() {
		return gameID;
	}
	public String getIsReaded() {
		return isReaded;
	}
	public String getKeyId() {
		return keyId;
	}
	public String getDateReceiver() {
		return dateReceiver;
	}
	
	
}
