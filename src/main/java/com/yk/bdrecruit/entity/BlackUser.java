package com.yk.bdrecruit.entity;

/**
 * The body of the blacklist calls: the user to add or remove.
 */
public class BlackUser {
    private String blackUserId;

    public String getBlackUserId() {
        return blackUserId;
    }

    public void setBlackUserId(String blackUserId) {
        this.blackUserId = blackUserId;
    }
}
