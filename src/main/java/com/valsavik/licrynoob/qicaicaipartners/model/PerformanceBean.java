/*
 * Holds one performance figure: a year and month pair plus a float money amount, each zero until
 * set.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class PerformanceBean {

    private int mYear;
    private int mMonth;
    /**
     * Stored as a float, which keeps about seven significant digits.
     */
    private float mMoney;

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public float getMoney() {
        return mMoney;
    }

    public void setMoney(float money) {
        mMoney = money;
    }
}
