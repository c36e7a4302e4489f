/*
 * Models a response made of a message string and a list of NewsItem entries. Each NewsItem is a
 * flat bag of public string fields about a news entry and its game, with links, images, dates,
 * counters and per-platform URLs and schemes. The list can be replaced with setData or extended
 * with appenData, which adds into whatever list is currently held rather than creating one, so
 * data must be non-null before appending. Nothing is parsed or converted; every value stays a
 * String as supplied.
 */
package com.ralvitec.mobileapp.model;

import java.util.List;

public class NewsResponse {
	public String message;
	/**
	 * Stays null until set. The list object itself is shared with whoever passed it to setData, so
	 * later appends are visible to that caller too.
	 */
	public List<NewsItem> data;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<NewsItem> getData() {
		return data;
	}
	public void setData(List<NewsItem> data) {
		this.data = data;
	}
	
	/**
	 * Adds every element of the given list to the end of the current list, in order, keeping the
	 * same NewsItem objects. It throws NullPointerException if data was never set or the argument
	 * is null, and may throw UnsupportedOperationException if the held list does not support
	 * adding. Example: a held list of 10 items plus a page of 5 gives 15, with the new ones at
	 * positions 10 to 14.
	 */
	public void appenData(List<NewsItem> data) {
		this.data.addAll(data);
	}
	
	/**
	 * Static nested class, so it can be created without a NewsResponse instance. Every field is a
	 * public String that starts null and has a matching getter and setter.
	 */
	public static class NewsItem{
		/**
		 * Field names mix capitalized and lowercase styles; each accessor name follows the field's
		 * spelling after the get or set prefix.
		 */
		public String 	NewsID,
						WebID,
						WebName,
						games_detail_cms_gameid,
						games_detail_iconGame306,
						games_detail_coverImage828,
						
						TypeName,
						StartDate,
						EndDate,
						EventStart,
						EventEnd,
						Subject,
						HilightPic,
						Views,
						Link,
						
						games_detail_social_youtube,
						like,
						share,
						games_follow,
						games_detail_cms_gameguide;
		
		
		/**
		 * html plus game detail strings: category, type, and separate iOS and Android URL and
		 * scheme values, one per platform.
		 */
		public String 	html,
						games_detail_info_category,
						games_detail_info_type,
						games_detail_info_iosurl,
						games_detail_info_androidurl,
						games_detail_info_iosscheme,
						games_detail_info_androidscheme;

		public String getNewsID() {
			return NewsID;
		}
		/**
		 * The parameter is named id but writes NewsID; setWebID does the same for WebID.
		 */
		public void setNewsID(String id) {
			NewsID = id;
		}
		public String getWebID() {
			return WebID;
		}
		public void setWebID(String id) {
			WebID = id;
		}
		public String getWebName() {
			return WebName;
		}
		public void setWebName(String name) {
			WebName = name;
		}
		public String getGames_detail_cms_gameid() {
			return games_detail_cms_gameid;
		}
		public void setGames_detail_cms_gameid(String games_detail_cms_gameid) {
			this.games_detail_cms_gameid = games_detail_cms_gameid;
		}
		public String getGames_detail_iconGame306() {
			return games_detail_iconGame306;
		}
		public void setGames_detail_iconGame306(String games_detail_iconGame306) {
			this.games_detail_iconGame306 = games_detail_iconGame306;
		}
		public String getGames_detail_coverImage828() {
			return games_detail_coverImage828;
		}
		public void setGames_detail_coverImage828(String games_detail_coverImage828) {
			this.games_detail_coverImage828 = games_detail_coverImage828;
		}
		
		public String getTypeName() {
			return TypeName;
		}
		public void setTypeName(String typeName) {
			TypeName = typeName;
		}
		public String getStartDate() {
			return StartDate;
		}
		public void setStartDate(String startDate) {
			StartDate = startDate;
		}
		public String getEndDate() {
			return EndDate;
		}
		public void setEndDate(String endDate) {
			EndDate = endDate;
		}
		public String getEventStart() {
			return EventStart;
		}
		public void setEventStart(String eventStart) {
			EventStart = eventStart;
		}
		public String getEventEnd() {
			return EventEnd;
		}
		public void setEventEnd(String eventEnd) {
			EventEnd = eventEnd;
		}
		public String getSubject() {
			return Subject;
		}
		public void setSubject(String subject) {
			Subject = subject;
		}
		public String getHilightPic() {
			return HilightPic;
		}
		public void setHilightPic(String hilightPic) {
			HilightPic = hilightPic;
		}
		public String getViews() {
		    return Views;
	    }
		public void setViews(String views) {
		    Views = views;
	    }
		public String getLink() {
		    return Link;
	    }
		public void setLink(String link) {
		    Link = link;
	    }
		public String getHtml() {
			return html;
		}
		public void setHtml(String html) {
			this.html = html;
		}
		
		public String getGames_detail_social_youtube() {
			return games_detail_social_youtube;
		}
		public void setGames_detail_social_youtube(String games_detail_social_youtube) {
			this.games_detail_social_youtube = games_detail_social_youtube;
		}
		
		public String getGames_follow() {
			return games_follow;
		}
		public void setGames_follow(String games_follow) {
			this.games_follow = games_follow;
		}
		
		public String getGames_detail_cms_gameguide() {
			return games_detail_cms_gameguide;
		}
		public void setGames_detail_cms_gameguide(String games_detail_cms_gameguide) {
			this.games_detail_cms_gameguide = games_detail_cms_gameguide;
		}
		
		
		
		public String getGames_detail_info_category() {
			return games_detail_info_category;
		}
		public void setGames_detail_info_category(String games_detail_info_category) {
			this.games_detail_info_category = games_detail_info_category;
		}
		public String getGames_detail_info_type() {
			return games_detail_info_type;
		}
		public void setGames_detail_info_type(String games_detail_info_type) {
			this.games_detail_info_type = games_detail_info_type;
		}
		public String getGames_detail_info_iosurl() {
			return games_detail_info_iosurl;
		}
		public void setGames_detail_info_iosurl(String games_detail_info_iosurl) {
			this.games_detail_info_iosurl = games_detail_info_iosurl;
		}
		public String getGames_detail_info_androidurl() {
			return games_detail_info_androidurl;
		}
		public void setGames_detail_info_androidurl(String games_detail_info_androidurl) {
			this.games_detail_info_androidurl = games_detail_info_androidurl;
		}
		public String getGames_detail_info_iosscheme() {
			return games_detail_info_iosscheme;
		}
		public void setGames_detail_info_iosscheme(String games_detail_info_iosscheme) {
			this.games_detail_info_iosscheme = games_detail_info_iosscheme;
		}
		public String getGames_detail_info_androidscheme() {
			return games_detail_info_androidscheme;
		}
		public void setGames_detail_info_androidscheme(String games_detail_info_androidscheme) {
			this.games_detail_info_androidscheme = games_detail_info_androidscheme;
		}
		
		public String getLike() {
		    return like;
	    }
		public void setLike(String like) {
		    this.like = like;
	    }
		public String getShare() {
		    return share;
	    }
		public void setShare(String share) {
		    this.share = share;
	    }
		
		
	}
}
