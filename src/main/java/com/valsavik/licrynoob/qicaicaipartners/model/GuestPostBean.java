/*
 * Plain data holder for a posting with id, post name, consume integral, experience, education,
 * province, city and salary. All fields are strings with paired getters and setters that store and
 * return values unchanged.
 */
package com.valsavik.licrynoob.qicaicaipartners.model;

public class GuestPostBean {

    private String mId;
    private String mPostName;
    /**
     * Kept as a String rather than a number, so callers must parse it before doing any arithmetic
     * and must handle non-numeric text.
     */
    private String mConsumeIntegral;
    private String mExperience;
    private String mEducation;
    private String mProvince;
    private String mCity;
    /**
     * Salary is free text; no range or format is checked here.
     */
    private String mSalary;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getPostName() {
        return mPostName;
    }

    public void setPostName(String postName) {
        mPostName = postName;
    }

    public String getConsumeIntegral() {
        return mConsumeIntegral;
    }

    public void setConsumeIntegral(String consumeIntegral) {
        mConsumeIntegral = consumeIntegral;
    }

    public String getExperience() {
        return mExperience;
    }

    public void setExperience(String experience) {
        mExperience = experience;
    }

    public String getEducation() {
        return mEducation;
    }

    public void setEducation(String education) {
        mEducation = education;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getSalary() {
        return mSalary;
    }

    public void setSalary(String salary) {
        mSalary = salary;
    }
}
