/*
 * Room entity for the "rooms" table. Room names each column after its field, so recipient_uid,
 * sender_uid and send_time are the column names as written, and renaming a field renames its
 * column.
 */
package com.yk.bdrecruit.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A cached conversation of the list, kept for when the server can't be reached. id is the other
 * party's uid, so one row stands for one conversation.
 */
@Entity(tableName = "rooms")
public class MessageRoom {
    /**
     * As the primary key, the column is unique and NOT NULL, so the table can hold at most one row
     * per uid.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String recipient_uid;
    private String sender_uid;
    private String name;
    private String companyName;
    private String message;
    /**
     * Stored as TEXT, so SQL comparisons or ordering on this column compare strings.
     */
    private String send_time;
    private int type;
    /**
     * int columns store 0 for a row saved without setting them.
     */
    private int count;

    /**
     * Room reaches the private fields only through these accessors, matched by name, so each field
     * needs its getter and setter kept in step.
     */
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getRecipient_uid() {
        return recipient_uid;
    }

    public void setRecipient_uid(String recipient_uid) {
        this.recipient_uid = recipient_uid;
    }

    public String getSender_uid() {
        return sender_uid;
    }

    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
