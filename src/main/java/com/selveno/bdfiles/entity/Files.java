package com.selveno.bdfiles.entity;

/**
 * An uploaded file as the server describes it: where it is served and, for images and videos,
 * where its cover is served.
 */
public class Files {
    private String url;
    private String mcover;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMcover() {
        return mcover;
    }

    public void setMcover(String mcover) {
        this.mcover = mcover;
    }
}
