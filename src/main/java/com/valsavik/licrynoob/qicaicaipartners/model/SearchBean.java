/*
 * Search entry fixed at construction from an id and content; only the content can be read back.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class SearchBean {

    private String mId;
    private String mContent;

    public SearchBean(String id, String content) {
        mId = id;
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
