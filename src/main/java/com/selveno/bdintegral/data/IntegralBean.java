package com.selveno.bdintegral.data;

/**
 * One points record of the signed-in user, as the server sends it: what it was for, the points
 * (negative when spent) and when, in epoch milliseconds as text.
 */
public class IntegralBean {
    private String id;
    private String title;
    private int integral;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIntegral() {
        return integral;
    }

    public String getCreateTime() {
        return createTime;
    }
}
