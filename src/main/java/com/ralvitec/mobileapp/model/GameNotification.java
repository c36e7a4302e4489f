/*
 * Holds three strings and one boolean flag for a game, each reachable both as a public field and
 * through a getter/setter pair that only reads or assigns it. The no-argument constructor leaves
 * the strings null and the flag false, while the four-argument one fills all of them in a single
 * call.
 */
package com.ralvitec.mobileapp.model;

public class GameNotification {
    /**
     * Because these fields are public, callers may assign them directly, and that behaves the same
     * as the setters since no setter adds checks.
     */
    public String gameid, gamename,gameiconurl;
    public boolean isnoti;

    public GameNotification() {
    }

    public GameNotification(String gameid, String gamename, String gameiconurl, boolean isnoti) {
        this.gameid = gameid;
        this.gamename = gamename;
        this.gameiconurl = gameiconurl;
        this.isnoti = isnoti;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public void setGameiconurl(String gameiconurl) {
        this.gameiconurl = gameiconurl;
    }

    public void setIsnoti(boolean isnoti) {
        this.isnoti = isnoti;
    }

    public String getGameid() {
        return gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public String getGameiconurl() {
        return gameiconurl;
    }

    public boolean isIsnoti() {
        return isnoti;
    }
}
