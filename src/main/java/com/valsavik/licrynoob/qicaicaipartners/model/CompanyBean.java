/*
 * Mutable holder for one company's details, with a getter and setter per field and no validation
 * or conversion. Ids and the position count are longs and the two integral counts are ints. The
 * recharge figures, times and contact details are strings, so callers must convert or format them
 * themselves.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class CompanyBean {

    /**
     * Numeric fields default to 0 and string fields to null when a setter is never called, so 0
     * and null can both mean unset.
     */
    private long mCompanyId;
    private long mCustomerId;
    private String mFullName;
    private String mLogo;
    private long mPositionCount;
    /**
     * mIntegral and mConsumeIntegral are ints while mRechargeIntegral is a String, so the three
     * cannot be combined without parsing.
     */
    private int mIntegral;
    /**
     * Times are stored as text in whatever form they are set.
     */
    private String mConsumeTime;
    private int mConsumeIntegral;
    private String mSettledTime;
    private String mRechargeIntegral;
    /**
     * Money amounts are kept as text, which avoids floating-point rounding here but leaves any
     * arithmetic to callers.
     */
    private String mLastRechargeMoney;
    private String mTotalRechargeMoney;
    private String mContactName;
    private String mContactPhone;

    public long getCompanyId() {
        return mCompanyId;
    }

    public long getCustomerId() {
        return mCustomerId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getLogo() {
        return mLogo;
    }

    public long getPositionCount() {
        return mPositionCount;
    }

    public int getIntegral() {
        return mIntegral;
    }

    public String getConsumeTime() {
        return mConsumeTime;
    }

    public int getConsumeIntegral() {
        return mConsumeIntegral;
    }

    public String getSettledTime() {
        return mSettledTime;
    }

    public void setCompanyId(long companyId) {
        mCompanyId = companyId;
    }

    public void setCustomerId(long customerId) {
        mCustomerId = customerId;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public void setLogo(String logo) {
        mLogo = logo;
    }

    public void setPositionCount(long positionCount) {
        mPositionCount = positionCount;
    }

    public void setIntegral(int integral) {
        mIntegral = integral;
    }

    public void setConsumeTime(String consumeTime) {
        mConsumeTime = consumeTime;
    }

    public void setConsumeIntegral(int consumeIntegral) {
        mConsumeIntegral = consumeIntegral;
    }

    public void setSettledTime(String settledTime) {
        mSettledTime = settledTime;
    }

    public String getRechargeIntegral() {
        return mRechargeIntegral;
    }

    public void setRechargeIntegral(String rechargeIntegral) {
        mRechargeIntegral = rechargeIntegral;
    }

    public String getLastRechargeMoney() {
        return mLastRechargeMoney;
    }

    public String getTotalRechargeMoney() {
        return mTotalRechargeMoney;
    }

    public void setLastRechargeMoney(String lastRechargeMoney) {
        mLastRechargeMoney = lastRechargeMoney;
    }

    public void setTotalRechargeMoney(String totalRechargeMoney) {
        mTotalRechargeMoney = totalRechargeMoney;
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
}
