/*
 * Holds one news item with its game, text, link, date strings, a Calendar for when to remind, and
 * category, view, type, share and highlight-picture values. The only constructor takes all
 * seventeen values positionally and stores them as given, so there is no no-argument way to build
 * one. Setters and getters then replace or read single fields, all of which are also public.
 */
package com.ralvitec.mobileapp.model;

import java.util.Calendar;

public class NewsReminder {
	public String newsid;
	public String gamename;
	public String gameicon;
	public String gameid;
	public String html;
	public String link;
	public String newstitle;
	public String newsdes;
	public String startdate_string;
	public String enddate_string;
	public String newsdate_string;
	/**
	 * Kept as the Calendar reference passed in, not a copy; since Calendar is mutable, changing
	 * that object later also changes the reminder date seen here.
	 */
	public Calendar remindDate;
	public String category_string;
	public String hilightPic;
	
	public String getHilightPic() {
		return hilightPic;
	}
	public void setHilightPic(String hilightPic) {
		this.hilightPic = hilightPic;
	}
	
	/**
	 * These three fields are declared after hilightPic's accessors, but the constructor sets them
	 * just before hilightPic.
	 */
	public String Views;
	public String TypeName;
	public String share;
	
	
	/**
	 * Argument order matters: sixteen of the seventeen are Strings, so swapping two, such as Views
	 * and TypeName, still compiles and silently stores each in the other's field. remindDate is
	 * the twelfth argument and hilightPic the last.
	 */
	public NewsReminder(String newsid, String gamename, String gameicon,
			String gameid, String html, String link, String newstitle,
			String newsdes, String startdate_string, String enddate_string,
			String newsdate_string, Calendar remindDate,
			String category_string, 
			String Views, String TypeName, String share, String hilightPic
			) {
		super();
		this.newsid = newsid;
		this.gamename = gamename;
		this.gameicon = gameicon;
		this.gameid = gameid;
		this.html = html;
		this.link = link;
		this.newstitle = newstitle;
		this.newsdes = newsdes;
		this.startdate_string = startdate_string;
		this.enddate_string = enddate_string;
		this.newsdate_string = newsdate_string;
		this.remindDate = remindDate;
		this.category_string = category_string;
		
		this.Views = Views;
		this.TypeName = TypeName;
		this.share = share;
		this.hilightPic = hilightPic;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	public void setGamename(String gamename) {
		this.gamename = gamename;
	}
	public void setGameicon(String gameicon) {
		this.gameicon = gameicon;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setNewstitle(String newstitle) {
		this.newstitle = newstitle;
	}
	public void setNewsdes(String newsdes) {
		this.newsdes = newsdes;
	}
	public void setStartdate_string(String startdate_string) {
		this.startdate_string = startdate_string;
	}
	public void setEnddate_string(String enddate_string) {
		this.enddate_string = enddate_string;
	}
	public void setNewsdate_string(String newsdate_string) {
		this.newsdate_string = newsdate_string;
	}
	/**
	 * Despite the _string suffix it takes a Calendar and replaces remindDate; getReminddate
	 * returns that same reference.
	 */
	public void setReminddate_string(Calendar remindDate) {
		this.remindDate = remindDate;
	}
	
	/**
	 * Stores into category_string, the field getCategory reads; there is no setCategory_string.
	 */
	public void setCategory(String category_string) {
		this.category_string = category_string;
	}
	
	public String getNewsid() {
		return newsid;
	}
	public String getGamename() {
		return gamename;
	}
	public String getGameicon() {
		return gameicon;
	}
	public String getGameid() {
		return gameid;
	}
	public String getHtml() {
		return html;
	}
	public String getLink() {
		return link;
	}
	public String getNewstitle() {
		return newstitle;
	}
	public String getNewsdes() {
		return newsdes;
	}
	public String getStartdate_string() {
		return startdate_string;
	}
	public String getEnddate_string() {
		return enddate_string;
	}
	public String getNewsdate_string() {
		return newsdate_string;
	}
	public Calendar getReminddate() {
		return remindDate;
	}
	
	public String getCategory() {
		return category_string;
	}
	public String getViews() {
		return Views;
	}
	public void setViews(String views) {
		Views = views;
	}
	public String getTypeName() {
		return TypeName;
	}
	public void setTypeName(String typeName) {
		TypeName = typeName;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	
}
