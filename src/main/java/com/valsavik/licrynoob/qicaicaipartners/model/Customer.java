/*
 * Plain data holder for a customer entry with id, name, avatar, type and an int mIsSuperior value.
 * Each field has a getter and a setter, with no validation.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class Customer {

    private String mId;
    private String mName;
    private String mAvatar;
    private String mType;
    /**
     * Stored as an int, so it reads 0 until set, while the String fields read null until set.
     */
    private int mIsSuperior;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public int getIsSuperior() {
        return mIsSuperior;
    }

    public void setIsSuperior(int isSuperior) {
        mIsSuperior = isSuperior;
    }
}
