/*
 * Data holder for a notification item whose id, cover, title, time and browse fields are all
 * strings.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class NotificationBean {

    private String mId;
    private String mCover;
    private String mTitle;
    /**
     * Time is kept as text; no parsing or format check happens in this class.
     */
    private String mTime;
    private String mBrowse;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setBrowse(String browse) {
        mBrowse = browse;
    }
}
