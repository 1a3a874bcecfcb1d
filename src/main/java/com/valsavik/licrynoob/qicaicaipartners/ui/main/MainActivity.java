package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.vp.VpFragmentAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.Customer;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements NavigationFragment.OnItemClickCallBack, ViewPager.OnPageChangeListener {
    private String TAG = "MainActivity";

    private ViewPager mViewPager;
    private NavigationFragment mNavigationFragment;

    private MessageFragment mMessageFragment;

    private boolean mIsFirstPressed = true;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mViewPager = byId(R.id.vp_activity_main);
        mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.f_activity_main_navigation);
    }

    @Override
    protected void initData() {
        mMessageFragment = new MessageFragment();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new NotificationFragment());
        fragmentList.add(new GuestFragment2());
        fragmentList.add(mMessageFragment);
        fragmentList.add(new UserFragment());
        mViewPager.setAdapter(new VpFragmentAdapter(getSupportFragmentManager(), fragmentList));
        mViewPager.setCurrentItem(0);

        mNavigationFragment.setSelectItem(0);
    }

    @Override
    protected void initEvent() {
        mNavigationFragment.setup(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
        EMClient.getInstance().chatManager().addMessageListener(mEMMessageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(mEMMessageListener);
    }

    @Override
    public void onBackPressed() {
        if (mIsFirstPressed) {
            ToastUtil.showShort("再按一次退出程序");
            mIsFirstPressed = false;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mIsFirstPressed = true;
                }
            }, 2000);
        } else {
            mActivityUtil.exitApp();
        }
    }

    @Override
    public void onItemClick(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mNavigationFragment.setSelectItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 有好友或者群聊消息时调用刷新
     */
    private EMMessageListener mEMMessageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                EaseUI.getInstance().getNotifier().onNewMsg(message);
            }
            refreshUIWithMessage();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * 刷新界面
     */
    private void refreshUIWithMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                updateUnreadLabel();
            }
        });
    }

    /**
     * 获取未读消息总数
     */
    public void updateUnreadLabel() {
        getMessageData();
        int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                count = count - conversation.getUnreadMsgCount();
            }
        }
        mNavigationFragment.setMessageItemUnreadCount(count);
    }

    private void getMessageData() {
        Map<String, EMConversation> emConversationMap = EMClient.getInstance().chatManager().getAllConversations();
        String idMap = emConversationMap.keySet().toString().trim();
        String ids = idMap.substring(1, idMap.length() - 1);
        Log.e(TAG, "idMap:" + idMap + "\nids:" + ids);

        if (!TextUtils.isEmpty(ids)) {
            ids += ",";
        }
        ids += AccountManager.sUserBean.getId();

        final String finalIds = ids;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.MESSAGE_LIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            int len = jsonArray.length();
                            AccountManager.sCustomerList.clear();
                            for (int i = 0; i < len; i++) {
                                JSONObject customerObject = jsonArray.getJSONObject(i);

                                Customer customer = new Customer();
                                customer.setId(customerObject.getString("id"));
                                customer.setName(customerObject.getString("nicename"));
                                customer.setAvatar(customerObject.getString("avatar"));
                                customer.setType(customerObject.getString("login_type"));
                                customer.setIsSuperior(customerObject.getInt("flag"));

                                AccountManager.sCustomerList.add(customer);
                            }

                            if ((mViewPager.getCurrentItem() == 2) && (mMessageFragment != null)) {
                                mMessageFragment.refresh();
                            }
                            break;

                        default:
                            ToastUtil.showShort(R.string.api_request_error);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort(R.string.api_json_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", AccountManager.sUserBean.getId());
                params.put("customer_ids", finalIds);
                Log.e(TAG, params.toString());

                return ApiManager.encryptParams(params);
            }
        };

        ApiManager.sRequestQueue.add(stringRequest);
    }
}
