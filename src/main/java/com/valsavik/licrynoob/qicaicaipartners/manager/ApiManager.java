/*
 * Holds the shared Volley request queue, the base request address and the action names, and signs
 * request parameters. encryptParams stamps the map with the current time in seconds, sorts its
 * entries as key=value text, joins them with & plus a fixed suffix, and stores the MD5 of that
 * string under sig.
 */
package com.valsavik.licrynoob.qicaicaipartners.manager;

import com.android.volley.RequestQueue;
import com.valsavik.licrynoob.qicaicaipartners.util.MD5Util;

import java.util.Arrays;
import java.util.Map;

public class ApiManager {

    /**
     * Not created here; it stays null until some caller assigns it.
     */
    public static RequestQueue sRequestQueue;

    /**
     * Ends in an empty a= query parameter.
     */
    public static final String URL = "http://api.example/index.php?g=Admin&m=App3v2&a=";

    public static final String CHECK_PHONE = "CheckPhone";
    public static final String VERIFICATION_CODE3 = "VerificationCode3";
    public static final String LOGIN = "Login";
    public static final String RETRIEVE_PASSWORD = "RetrievePassword";
    public static final String CHANGE_PWD = "ChangePwd";
    public static final String MINE = "Mine";
    public static final String BIND_ALI = "BindAli";
    public static final String CHECK_ALI = "CheckAli";
    public static final String GET_TI_CHENG = "GetTicheng";
    public static final String TI_XIAN = "Tixian";
    public static final String GET_YE_JI = "GetYeji";
    public static final String TI_XIAN_LIST = "TixianList";
    public static final String COMPANY_LIST = "CompanyList";
    public static final String CHECK_COMPANY = "CheckCompany";
    public static final String CHECK_COMPANY_LIST = "CheckCompanyList";
    public static final String GET_CHECK_COMPANY_DETAIL = "GetCheckCompanyDetail";
    /**
     * Has the same value as COMPANY_LIST, so both name one server action.
     */
    public static final String GUEST_LIST = "CompanyList";
    public static final String GUEST_DETAIL = "GetCompanyDetail";
    public static final String STAFF_LIST = "StaffList";
    public static final String STAFF_DETAIL = "StaffDetail";
    public static final String ADD_STAFF = "AddStaff";
    public static final String RECHARGE_RECORD = "GetXiaoData";
    public static final String SEARCH_HISTORY = "GetSearchList";
    public static final String DELETE_SEARCH = "DeleteSearch";
    public static final String SET_STAR = "SetStar";
    public static final String MESSAGE_LIST = "MsgList";
    public static final String NOTIFICATION_LIST = "GetStoryList";
    public static final String NOTIFICATION_DETAIL = "GetStoryDetail";
    public static final String UPDATE_NAME = "UpdateUsernicename";
    public static final String UPDATE_SEX = "UpdateUserSex";
    public static final String UPDATE_AVATAR = "UpdateUserPic";
    public static final String UPDATE_FEEDBACK = "UpdateFeedback";

    /**
     * 加密请求数据
     * @param requestParams 待加密数据集
     * @return 已加密的数据集
     */
    public static Map<String, String> encryptParams(Map<String, String> requestParams) {
        // For current dates, the first ten digits of the millisecond clock are the Unix time in
        // seconds, e.g. 1700000000123 gives 1700000000.
        String timeStamp = Long.toString(System.currentTimeMillis()).substring(0, 10);
        // The caller's map is changed in place and returned. Any earlier timestamp is overwritten,
        // and the map cannot be empty from here on.
        requestParams.put("timestamp", timeStamp);
        String[] codeList = new String[requestParams.size()];
        int i = 0;
        for (Map.Entry<String, String> entry :
                requestParams.entrySet()) {
            // For the standard JDK maps, an entry's toString gives key=value, so the sort orders
            // whole pairs as text.
            codeList[i] = entry.toString();
            i++;
        }
        Arrays.sort(codeList);
        String code = "";
        for (int j = 0; j < codeList.length; j++) {
            String s = codeList[j];
            if (code.equals("")) {
                code += s;
            } else {
                code += "&" + s;
            }
            // The suffix follows the last pair only; e.g. phone=1 and timestamp=1700000000 build
            // phone=1&timestamp=1700000000& followed by the suffix.
            if (j == codeList.length - 1) {
                code += "&SIGNATURE_SALT_PLACEHOLDER";
            }
        }
        // sig is added after hashing, so it is not part of the signed text.
        requestParams.put("sig", MD5Util.getMD5Str(code));
        return requestParams;
    }

}
