/*
 * Data holder pairing a long id with a name; both are freely settable and unchecked.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class SortBean {

    private long mId;
    private String mName;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
