/*
 * Plain bean for one chat message, created empty and filled through its setters.
 */
package com.welriria.model;

/**
 * One message of a chat: message/<chatId>/<messageId>. messageId is the node's key, set by the
 * reader.
 */
public class ChatMessage {

    /**
     * Matches the chatId segment of the message's path.
     */
    private String chatId;
    /**
     * A long field, so it reads as 0 until its setter runs.
     */
    private long createDate;
    private String message;
    private String senderId;
    private String senderName;
    private String status;
    private long updateDate;
    /**
     * Stays null until set, since an object filled from the node's fields alone does not get it.
     */
    private String messageId;

    /**
     * The empty constructor lets a reader build the object first and fill it afterwards through
     * the setters.
     */
    public ChatMessage() {
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /** Unix time in seconds. */
    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /** "Send" or "Read". */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * updateDate is another long timestamp; nothing here keeps it at or after createDate.
     */
    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
