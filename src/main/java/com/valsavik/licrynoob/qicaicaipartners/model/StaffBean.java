/*
 * Mutable record of one staff member: a long id, name, avatar and number as text, and an int
 * customer count. Each field has a getter and setter, with no checks.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class StaffBean {

    private long mId;
    private String mName;
    private String mAvatar;
    private String mNo;
    /**
     * Reads 0 until set, so an unset count looks the same as no customers.
     */
    private int mCustomerNum;

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getNo() {
        return mNo;
    }

    public int getCustomerNum() {
        return mCustomerNum;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setNo(String no) {
        mNo = no;
    }

    public void setCustomerNum(int customerNum) {
        mCustomerNum = customerNum;
    }
}
