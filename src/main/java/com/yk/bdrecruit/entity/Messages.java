/*
 * Room entity for the "messages" table, with one row per message keyed by its id. Each column
 * takes its field's name, so renaming a field renames the column that the DAO's SQL refers to.
 */
package com.yk.bdrecruit.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A stored chat message: the columns that MessageDaoImpl binds and reads. send_time is epoch
 * milliseconds as text, as the server sends it.
 */
@Entity(tableName = "messages")
public class Messages {
    /**
     * As the primary key, the id is unique and NOT NULL, so two messages with the same id cannot
     * both be stored.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String recipient_uid;
    private String sender_uid;
    private String message;
    private String send_time;
    private int type;
    /**
     * Left unset, this stores 0, unlike MessageList, whose accountType starts at -1 for unknown.
     */
    private int accountType;

    /**
     * Room reads and writes the private fields through these accessors, matched by field name.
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

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }
}
