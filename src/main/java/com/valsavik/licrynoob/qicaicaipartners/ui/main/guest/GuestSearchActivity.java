/*
 * Lets the user pick a customer search term, either typed in or chosen from the search history
 * stored on the server, which is shown as tags. initData shows a progress dialog and requests the
 * history; the reply fills mSearchBeanList and showTag draws it. Deleting the history on the
 * server clears that same list and redraws it. Choosing a term posts an
 * UpdateGuestSearchConditionEvent on the default EventBus and then finishes, so the term reaches
 * subscribers through the event.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.guest;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.event.UpdateGuestSearchConditionEvent;
import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.manager.ApiManager;
import com.valsavik.licrynoob.qicaicaipartners.model.SearchBean;
import com.valsavik.licrynoob.qicaicaipartners.util.DialogUtil;
import com.valsavik.licrynoob.qicaicaipartners.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestSearchActivity extends BaseActivity {
    private EditText mContentEditText;
    private TextView mCancelTextView;
    private TextView mDeleteTextView;
    private TagFlowLayout mTagFlowLayout;
    /**
     * Created on the first showTag call and kept afterwards, so later changes to mSearchBeanList
     * only need a refresh.
     */
    private TagAdapter<SearchBean> mTagAdapter;

    private LayoutInflater mInflater;
    /**
     * Tag positions index directly into this list, both when drawing tags and when one is clicked.
     */
    private List<SearchBean> mSearchBeanList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guest_search;
    }

    @Override
    protected void initView() {
        mContentEditText = byId(R.id.et_activity_guest_search_content);
        mCancelTextView = byId(R.id.tv_activity_guest_search_cancel);
        mDeleteTextView = byId(R.id.tv_activity_guest_search_delete);
        mTagFlowLayout = byId(R.id.tfl_activity_guest_search);
    }

    @Override
    protected void initData() {
        DialogUtil.showProgress(mActivity, "加载中");

        // Set before the history request starts, so it is ready when showTag's getView inflates
        // tags.
        mInflater = LayoutInflater.from(mActivity);

        getSearchHistory();
    }

    @Override
    protected void initEvent() {
        mContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. Returning false leaves the action
                // unconsumed in every case.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Trimming makes whitespace-only input count as empty. For example, "  "
                        // becomes "" and shows the toast without finishing.
                        String content = mContentEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.showShort("搜索内容不能为空");
                        } else {
                            UpdateGuestSearchConditionEvent conditionEvent = new UpdateGuestSearchConditionEvent();
                            conditionEvent.setSearchCondition(content);
                            EventBus.getDefault().post(conditionEvent);

                            finish();
                        }
                        break;
                }
                return false;
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means finishThis sets no activity result before finishing.
                finishThis(null);
            }
        });

        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete listeners hide this dialog on every outcome.
                DialogUtil.showProgress(mActivity, "删除中");

                deleteSearchHistory();
            }
        });

        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                UpdateGuestSearchConditionEvent conditionEvent = new UpdateGuestSearchConditionEvent();
                // The clicked position picks the matching bean's content as the search condition.
                conditionEvent.setSearchCondition(mSearchBeanList.get(position).getContent());
                EventBus.getDefault().post(conditionEvent);

                finish();
                return false;
            }
        });
    }

    /**
     * Fetches the current user's search history. On code 0 each entry becomes a SearchBean in
     * mSearchBeanList and the tags are redrawn; any other code, bad JSON or a network failure only
     * shows a toast.
     */
    private void getSearchHistory() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.SEARCH_HISTORY, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            int count = dataArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                SearchBean searchBean = new SearchBean(dataObject.getString("search_id"), dataObject
                                        .getString("search_keyword"));
                                // Entries are appended to the existing list without clearing it
                                // first.
                                mSearchBeanList.add(searchBean);
                            }
                            showTag();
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
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> originParams = new HashMap<>();
                // The current user's id, from AccountManager.sUserBean, is sent as customer_id,
                // together with a type of "0".
                originParams.put("customer_id", AccountManager.sUserBean.getId());
                originParams.put("type", "0");
                return ApiManager.encryptParams(originParams);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    /**
     * Builds the tag adapter over mSearchBeanList the first time it runs. After that it only calls
     * notifyDataChanged, so the tags re-read the same shared list.
     */
    private void showTag() {
        if (mTagAdapter == null) {
            mTagAdapter = new TagAdapter<SearchBean>(mSearchBeanList) {

                @Override
                public View getView(FlowLayout parent, int position, SearchBean searchBean) {
                    TextView tagTextView = (TextView) mInflater.inflate(R.layout.item_tag, parent, false);
                    tagTextView.setText(searchBean.getContent());
                    return tagTextView;
                }
            };
            mTagFlowLayout.setAdapter(mTagAdapter);
        } else {
            mTagAdapter.notifyDataChanged();
        }
    }

    private void finishThis(String content) {
        // An empty or null content finishes with no result set; a non-empty content is returned as
        // search_content with RESULT_OK.
        if (!TextUtils.isEmpty(content)) {
            Intent data = new Intent();
            data.putExtra("search_content", content);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Asks the server to delete the user's search history. Only code 0 clears the local list; code
     * 1 and other codes only show a toast and leave the tags as they are.
     */
    private void deleteSearchHistory() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.DELETE_SEARCH, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String response) {
                DialogUtil.hideProgress();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            ToastUtil.showShort("删除成功");

                            // The list is cleared in place so the existing adapter sees the
                            // change. If the history never loaded, showTag creates the adapter
                            // over the now-empty list.
                            mSearchBeanList.clear();
                            showTag();
                            break;
                        case 1:
                            ToastUtil.showShort("操作失败");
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
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> originParams = new HashMap<>();
                originParams.put("customer_id", AccountManager.sUserBean.getId());
                originParams.put("search_id", "");
                originParams.put("type", "0");
                return ApiManager.encryptParams(originParams);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }
}
