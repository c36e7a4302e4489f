/*
 * Holds a message, a game id and a follow value as plain strings, each exposed both as a public
 * field and through a setter and getter.
 */
package com.ralvitec.mobileapp.model;

public class GameFollowStatus {
	public String message;
	public String gameid;
	public String follow;
	public void setMessage(String message) {
		this.message = message;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}
	
	public String getMessage() {
		return message;
	}
	public String getGameid() {
		return gameid;
	}
	public String getFollow() {
		return follow;
	}
	
	
}
