package com.welriria.model;

/**
 * A user's profile (users/<uid>) together with one friend-list entry's fields
 * (users/<me>/friends/<uid>): the relation status, chat and badges.
 */
public class UserInfo extends UserData {

    private String uid;
    private String status;
    private String chatId;
    private String badge;
    private String friendBadge = "0";
    private String block;
    private long chatUpdate;

    public UserInfo() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** "invited" (I asked), "request" (they asked) or "accept". */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /** Count, as text, of the messages I sent that the friend has not read. */
    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    /** Count, as text, of the friend's messages I have not read. */
    public String getFriendBadge() {
        return friendBadge;
    }

    public void setFriendBadge(String friendBadge) {
        this.friendBadge = friendBadge;
    }

    /** "unblock", "block" (I blocked) or "blocked" (they blocked me). */
    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    /** Unix time in seconds of the last message. */
    public long getChatUpdate() {
        return chatUpdate;
    }

    public void setChatUpdate(long chatUpdate) {
        this.chatUpdate = chatUpdate;
    }

    /** Takes the friend-list entry's relation fields into this profile. */
    public void merge(UserInfo entry) {
        status = entry.getStatus();
        chatId = entry.getChatId();
        badge = entry.getBadge();
        friendBadge = entry.getFriendBadge();
        block = entry.getBlock();
        chatUpdate = entry.getChatUpdate();
    }
}
