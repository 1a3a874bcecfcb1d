/*
 * Plain mutable record of one entry: company name, avatar and phone, a recharge amount and a
 * commission amount as doubles, and customer type and creation time as text. Each field has a
 * getter and setter with no validation or conversion.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class CommissionRecordBean {

    private long mId;
    private String mAvatar;
    private String mCompanyName;
    /**
     * Both amounts are doubles and read 0.0 until set, so an unset amount cannot be told apart
     * from a real zero.
     */
    private double mRechargeAmount;
    private double mCommissionAmount;
    private String mCustomerType;
    /**
     * Kept as raw text; nothing here parses it or checks its format.
     */
    private String mCreateTime;
    private String mPhone;

    public long getId() {
        return mId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public double getRechargeAmount() {
        return mRechargeAmount;
    }

    public double getCommissionAmount() {
        return mCommissionAmount;
    }

    public String getCustomerType() {
        return mCustomerType;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public void setRechargeAmount(double rechargeAmount) {
        mRechargeAmount = rechargeAmount;
    }

    public void setCommissionAmount(double commissionAmount) {
        mCommissionAmount = commissionAmount;
    }

    public void setCustomerType(String customerType) {
        mCustomerType = customerType;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }
}
