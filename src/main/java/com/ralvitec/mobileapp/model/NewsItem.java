/*
 * Holds one news entry as sixteen public String fields, a Boolean flag and a separate picture
 * string, all filled by a single eighteen-argument constructor and then read or changed through
 * plain accessors. There is no no-argument constructor, so every instance must be built from the
 * full argument list. Nothing is parsed or checked, and the flag's getter unboxes it, so the flag
 * must not be null when it is read.
 */
package com.ralvitec.mobileapp.model;

public class NewsItem {
    /**
     * The dates and the like, share and Views values are strings too, so any date ordering or
     * numeric use of them needs parsing by the caller.
     */
    public String newstitle,newsid,gamename,gameicon,gameid,html,link, newsDate,startDate, endDate, category,favGameGuide, like,share, TypeName,Views;
    /**
     * A Boolean wrapper rather than a primitive boolean, so it can hold null, a value that
     * getIsLike cannot return.
     */
    public Boolean isLike;
    public String hilightPic;

    /**
     * The argument order differs from the field declarations: isLike comes right after
     * favGameGuide, followed by like, Views, TypeName, share and hilightPic. Seventeen of the
     * eighteen parameters are Strings, so passing share where TypeName belongs still compiles and
     * silently stores the values in the wrong fields.
     */
    public NewsItem(String newstitle, String newsid, String gamename, String gameicon, String gameid, String html, String link, String newsDate, String startDate, String endDate, String category, String favGameGuide,Boolean isLike, String like, String Views, String TypeName, String share,String hilightPic) {
        this.newstitle=newstitle; this.newsid=newsid; this.gamename=gamename; this.gameicon=gameicon;
        this.gameid=gameid; this.html=html;this.link=link; this.newsDate=newsDate; this.startDate=startDate; this.endDate=endDate; this.category=category;
        this.favGameGuide=favGameGuide; this.isLike=isLike;this.like=like;this.Views=Views;this.TypeName= TypeName;this.share=share;
        this.hilightPic=hilightPic;
    }

    public String getHilightPic() {
        return hilightPic;
    }

    public void setHilightPic(String hilightPic) {
        this.hilightPic = hilightPic;
    }



    public void setFavGameGuide(String favGameGuide) {
        this.favGameGuide = favGameGuide;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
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

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIsLike(Boolean isLike) {
        this.isLike = isLike;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getNewstitle() { return newstitle;}
    public String getNewsid() { return newsid;}
    public String getGamename() { return gamename;}
    public String getGameicon() { return gameicon;}
    public String getGameid() { return gameid;}
    public String getHtml() { return html;}
    public String getNewsDate() { return newsDate;}
    public String getLink() { return link;}
    public String getStartDate() { return startDate;}
    public String getEndDate() { return endDate;}
    public String getCategory() { return category;}
    public String getFavGameGuide() { return favGameGuide;}
    /**
     * Returns a primitive boolean, so isLike is auto-unboxed and a null isLike throws
     * NullPointerException here. Callers that need a read which tolerates null must use the public
     * field instead.
     */
    public boolean getIsLike() { return isLike;}
    public String getLike() { return like;}
    public String getViews()
    {
        return Views;
    }
    /**
     * The parameter is lower-case views, distinct from the field Views, so no this. qualifier is
     * needed for the assignment to reach the field.
     */
    public void setViews(String views) {
        Views = views;
    }
    public String getTypeName() {
        return TypeName;
    }
    public void setTypeName(String typeName) { TypeName = typeName; }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
