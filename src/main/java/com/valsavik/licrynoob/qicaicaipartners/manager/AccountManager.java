/*
 * Keeps the signed-in user and a customer list in static fields shared by every caller, copies the
 * user's phone and password into SPUtil storage, and on logout clears the user, those two stored
 * keys and the EMClient session.
 */
package com.valsavik.licrynoob.qicaicaipartners.manager;

import com.hyphenate.chat.EMClient;
import com.valsavik.licrynoob.qicaicaipartners.model.Customer;
import com.valsavik.licrynoob.qicaicaipartners.model.UserBean;
import com.valsavik.licrynoob.qicaicaipartners.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    public static UserBean sUserBean;

    public static List<Customer> sCustomerList = new ArrayList<>();

    /**
     * 保存用户登陆账号和密码
     */
    public static void saveCookie() {
        // Skips saving when no user is set, leaving any earlier stored values as they are.
        if (sUserBean != null) {
            SPUtil.put("phone", sUserBean.getPhone());
            SPUtil.put("password", sUserBean.getPassword());
        }
    }

    /**
     * 移除用户登陆账号和密码
     */
    public static void removeCookie() {
        SPUtil.remove("phone");
        SPUtil.remove("password");
    }

    /**
     * 用户账号集中处理类处理用户的登出功能
     */
    public static void logout() {
        sUserBean = null;
        removeCookie();
        EMClient.getInstance().logout(true);
    }

}
