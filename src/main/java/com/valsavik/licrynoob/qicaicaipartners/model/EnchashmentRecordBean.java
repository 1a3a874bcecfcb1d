/*
 * Plain mutable record holding a long id and four text fields: money, creation time, Alipay
 * account and status. Each field has a getter and setter, with no checks.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class EnchashmentRecordBean {

    private long mId;
    /**
     * The amount stays text, so callers must parse it before any arithmetic.
     */
    private String mMoney;
    private String mCreateTime;
    private String mAlipayAccount;
    /**
     * Status is free text; nothing here limits it to a fixed set of values.
     */
    private String mStatus;

    public long getId() {
        return mId;
    }

    public String getMoney() {
        return mMoney;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getAlipayAccount() {
        return mAlipayAccount;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setMoney(String money) {
        mMoney = money;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setAlipayAccount(String alipayAccount) {
        mAlipayAccount = alipayAccount;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
