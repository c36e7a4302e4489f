package com.welriria.model;

/**
 * A friend-list entry that I blocked: users/<me>/friends/<uid> with block "block".
 */
public class BlockedUser {

    private String uid;

    public BlockedUser() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
