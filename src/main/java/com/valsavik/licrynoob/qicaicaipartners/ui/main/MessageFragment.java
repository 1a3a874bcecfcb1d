package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.AddStaffActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.MessageDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.StaffListActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageFragment extends EaseConversationListFragment {
    private String TAG = "MessageFragment";

    private TextView mAddLowerTV;

    @Override
    protected void initView() {
        super.initView();
        hideTitleBar();
        ImageView listImageView = getView().findViewById(R.id.iv_fragment_message_list);
        mAddLowerTV = getView().findViewById(R.id.tv_fragment_message_add);
        listImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), StaffListActivity.class));
            }
        });

        mAddLowerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddStaffActivity.class));
            }
        });
        getMineData();
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EMConversation conversation = conversationListView.getItem(i);
                String username = conversation.conversationId();
                if (username.equals(EMClient.getInstance().getCurrentUser()))
                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
                else {

                    MessageDetailActivity.open(getActivity(), username, MessageDetailActivity.STAFF_NORMAL);
                }
            }
        });
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showDeleteDialog(i);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle("操作")
                .setItems(new String[]{
                        "删除会话"
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                EMConversation conversation = conversationListView.getItem(position);
                                String username = conversation.conversationId();
                                EMClient.getInstance().chatManager().deleteConversation(username, false);
                                refresh();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    private void getMineData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiManager.URL + ApiManager.MINE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            AccountManager.sUserBean.setCanAddLower(dataObject.getInt("add_flag"));
                            switch (AccountManager.sUserBean.getCanAddLower()) {
                                case 0:
                                    mAddLowerTV.setVisibility(View.GONE);
                                    break;

                                case 1:
                                    mAddLowerTV.setVisibility(View.VISIBLE);
                                    break;

                                default:
                                    break;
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

                return ApiManager.encryptParams(params);
            }
        };

        ApiManager.sRequestQueue.add(stringRequest);
    }
}
