/*
 * Carries seven string values for one message, built either empty or all at once through the
 * seven-argument constructor, then read or changed through public fields or their accessors;
 * nothing checks or converts the values.
 */
package com.ralvitec.mobileapp.model;

public class EventMessage {

    public String eventid;
    public String linkpolicy;
    public String luckycode;
    public String title;
    public String message;
    public String dateReceiver;
    public String keyId;

    /**
     * Leaves every field null, for callers that fill the values afterwards through setters or the
     * public fields.
     */
    public EventMessage()
    {

    }

    /**
     * Parameter order differs from field declaration order: keyId comes first and dateReceiver
     * last, so positional calls must follow this signature, not the field list.
     */
    public EventMessage(String keyId,String eventid, String title, String message, String linkpolicy, String luckycode,String dateReceiver) {
        this.eventid = eventid;
        this.linkpolicy = linkpolicy;
        this.luckycode = luckycode;
        this.title = title;
        this.message = message;
        this.dateReceiver = dateReceiver;
        this.keyId = keyId;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getLinkpolicy() {
        return linkpolicy;
    }

    public void setLinkpolicy(String linkpolicy) {
        this.linkpolicy = linkpolicy;
    }

    public String getLuckycode() {
        return luckycode;
    }

    public void setLuckycode(String luckycode) {
        this.luckycode = luckycode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateReceiver() {
        return dateReceiver;
    }

    public void setDateReceiver(String dateReceiver) {
        this.dateReceiver = dateReceiver;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
}
