/*
 * Mutable year, month and money value that Android can pass between components as a Parcelable.
 * writeToParcel writes the three fields in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargePointBean implements Parcelable {

    private int mYear;
    private int mMonth;
    private float mMoney;

    public RechargePointBean() {
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public float getMoney() {
        return mMoney;
    }

    public void setYear(int year) {
        mYear = year;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setMoney(float money) {
        mMoney = money;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The Parcel constructor must read in exactly this order; swapping two writes would load
        // month into year on the receiving side.
        parcel.writeInt(mYear);
        parcel.writeInt(mMonth);
        parcel.writeFloat(mMoney);
    }

    protected RechargePointBean(Parcel in) {
        mYear = in.readInt();
        mMonth = in.readInt();
        mMoney = in.readFloat();
    }

    public static final Creator<RechargePointBean> CREATOR = new Creator<RechargePointBean>() {
        @Override
        public RechargePointBean createFromParcel(Parcel in) {
            return new RechargePointBean(in);
        }

        @Override
        public RechargePointBean[] newArray(int size) {
            return new RechargePointBean[size];
        }
    };
}
