package com.yk.bdrecruit.entity;

/**
 * A chat message as the server sends and takes it in JSON. In the conversation list each row is
 * the last message of one conversation, with the other party's name, photo, phone, company and
 * account type, the caller's unread count and the pin flag isTop (1 pinned). sendTime is epoch
 * milliseconds as text; type 1 text, 2 image "url,cover", 5 video "cover,url", 4 resume and 6
 * position cards (JSON).
 */
public class MessageList {
    private String id;
    private String message;
    private int type;
    private String senderUid;
    private String recipientUid;
    private String sendTime;
    private String name;
    private String photo;
    private String phone;
    private String companyName;
    private int count;
    private int isTop;
    /** -1 until known, as in the chat room. */
    private int accountType = -1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(String senderUid) {
        this.senderUid = senderUid;
    }

    public String getRecipientUid() {
        return recipientUid;
    }

    public void setRecipientUid(String recipientUid) {
        this.recipientUid = recipientUid;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
