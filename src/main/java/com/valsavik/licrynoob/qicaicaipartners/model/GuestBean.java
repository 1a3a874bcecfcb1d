/*
 * Mutable holder for one company's details in which every field is a String, including ids, counts
 * and integral values. Each field has a plain getter and setter, nothing is parsed or checked, and
 * unset fields read null. It carries much the same data as CompanyBean, but entirely as text, so
 * moving values between the two needs explicit parsing.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class GuestBean {

    /**
     * Ids are text here, unlike the long ids in CompanyBean, so comparing the two needs a
     * conversion.
     */
    private String mCompanyId;
    private String mCustomerId;
    private String mCompanyLogo;
    private String mCompanyName;
    /**
     * Counts are text too. An empty or non-numeric value passes through untouched and only fails
     * when a caller parses it.
     */
    private String mPostCount;
    private String mPayCount;
    /**
     * mOddIntegral and mTotalIntegral are stored separately, and nothing here keeps them
     * consistent with each other.
     */
    private String mOddIntegral;
    private String mTotalIntegral;
    private String mConsumeTime;
    private String mCreateTime;
    /**
     * Money fields stay as text, leaving any rounding or formatting to callers.
     */
    private String mRechargeTotalMoney;
    private String mLastRechargeMoney;
    private String mContactName;
    private String mContactPhone;

    public String getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        mCompanyLogo = companyLogo;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getPostCount() {
        return mPostCount;
    }

    public void setPostCount(String postCount) {
        mPostCount = postCount;
    }

    public String getPayCount() {
        return mPayCount;
    }

    public void setPayCount(String payCount) {
        mPayCount = payCount;
    }

    public String getOddIntegral() {
        return mOddIntegral;
    }

    public void setOddIntegral(String oddIntegral) {
        mOddIntegral = oddIntegral;
    }

    public String getConsumeTime() {
        return mConsumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        mConsumeTime = consumeTime;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getRechargeTotalMoney() {
        return mRechargeTotalMoney;
    }

    public void setRechargeTotalMoney(String rechargeTotalMoney) {
        mRechargeTotalMoney = rechargeTotalMoney;
    }

    public String getLastRechargeMoney() {
        return mLastRechargeMoney;
    }

    public void setLastRechargeMoney(String lastRechargeMoney) {
        mLastRechargeMoney = lastRechargeMoney;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getContactPhone() {
        return mContactPhone;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        mContactPhone = contactPhone;
    }

    public String getTotalIntegral() {
        return mTotalIntegral;
    }

    public void setTotalIntegral(String totalIntegral) {
        mTotalIntegral = totalIntegral;
    }
}
