/*
 * Data holder for a user record: id, phone, password, type, number, name, avatar, sex,
 * mEasePassword, an int mCanAddLower value, and an Alipay account with its true name. Every field
 * has a plain getter and setter that store and return the value as given, with no validation or
 * conversion.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class UserBean {

    private String mId;
    private String mPhone;
    /**
     * The class stores whatever password string it is given and does no hashing or encoding of its
     * own.
     */
    private String mPassword;
    private String mType;
    private String mNumber;
    private String mName;
    private String mAvatar;
    private String mSex;
    private String mEasePassword;
    /**
     * An int rather than a boolean; it reads 0 until setCanAddLower is called.
     */
    private int mCanAddLower;
    private String mAlipayAccount;
    /**
     * Both Alipay fields stay null until they are set, so readers must handle null.
     */
    private String mAlipayTrueName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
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

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public String getEasePassword() {
        return mEasePassword;
    }

    public void setEasePassword(String easePassword) {
        mEasePassword = easePassword;
    }

    public int getCanAddLower() {
        return mCanAddLower;
    }

    public void setCanAddLower(int canAddLower) {
        mCanAddLower = canAddLower;
    }

    public String getAlipayAccount() {
        return mAlipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        mAlipayAccount = alipayAccount;
    }

    public String getAlipayTrueName() {
        return mAlipayTrueName;
    }

    public void setAlipayTrueName(String alipayTrueName) {
        mAlipayTrueName = alipayTrueName;
    }
}
