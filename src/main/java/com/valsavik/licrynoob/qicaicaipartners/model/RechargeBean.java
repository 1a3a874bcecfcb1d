/*
 * Mutable record of three text fields (month, creation time and price), each with a getter and
 * setter. Price stays a String, so callers must parse it before doing sums.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class RechargeBean {

    private String mMonth;
    private String mCreateTime;
    private String mPrice;

    public String getMonth() {
        return mMonth;
    }

    public void setMonth(String month) {
        mMonth = month;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }
}
