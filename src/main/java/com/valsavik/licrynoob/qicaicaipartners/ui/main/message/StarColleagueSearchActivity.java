/*
 * Lets the user pick a search term and passes it back to the calling screen through setResult. On
 * start it shows a progress dialog and fetches the user's search history. Each entry becomes a
 * SearchBean in mSearchBeanList, which a TagFlowLayout shows as tags. Pressing the keyboard's
 * search key or tapping a tag passes the text to finishThis, while the cancel button finishes with
 * no result. The delete button posts a request that, on success, empties the shared list and
 * redraws the tags. Each request closes the dialog in both its success and error callbacks.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarColleagueSearchActivity extends BaseActivity {

    /**
     * Shared by the tag adapter, the tag click handler and both response callbacks; a tag's
     * position indexes straight into this list.
     */
    private List<SearchBean> mSearchBeanList = new ArrayList<>();
    private TagAdapter<SearchBean> mTagAdapter;

    // view
    private EditText mContentEditText;
    private TextView mCancelTextView;
    private TextView mDeleteTextView;
    private TagFlowLayout mTagFlowLayout;

    private LayoutInflater mInflater;
    private String TAG = "StarColleagueSearch";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_star_colleague_search;
    }

    @Override
    protected void initView() {
        mContentEditText = byId(R.id.et_activity_star_colleague_search_content);
        mCancelTextView = byId(R.id.tv_activity_star_colleague_search_cancel);
        mDeleteTextView = byId(R.id.tv_activity_star_colleague_search_delete);
        mTagFlowLayout = byId(R.id.tfl_activity_star_colleague_search);
    }

    @Override
    protected void initData() {
        // 显示加载中 loading 框
        DialogUtil.showProgress(mActivity, "加载中");

        // Assigned before the history request is queued, so the tag adapter's getView, reached
        // only from that response, has an inflater ready.
        mInflater = LayoutInflater.from(mActivity);

        // 获取历史搜索记录
        getSearchHistory();
    }

    @Override
    protected void initEvent() {
        // 搜索框回车和搜索记录点击事件，结束当前 Activity 并传递搜索内容
        mContentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_SEARCH is handled. The text is trimmed first, so input made only
                // of spaces counts as empty and shows a toast instead of finishing.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String content = mContentEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(content))
                            ToastUtil.showShort("搜索内容不能为空");
                        else
                            finishThis(content);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs.
                return false;
            }
        });

        // 取消按钮，finish 当前 Activity
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means finishThis sets no result, so the caller gets RESULT_CANCELED
                // with no data.
                finishThis(null);
            }
        });

        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示加载中 loading 框
                DialogUtil.showProgress(mActivity, "删除中");
                // 删除搜索记录
                deleteSearchHistory();
            }
        });

        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tag position indexes the same list the adapter was built on, so it maps to
                // the tapped entry's keyword.
                finishThis(mSearchBeanList.get(position).getContent());
                return false;
            }
        });
    }

    /**
     * Fetches history with type "1". Code 0 appends every returned item to mSearchBeanList and
     * draws the tags; any other code only shows a toast.
     */
    private void getSearchHistory() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.SEARCH_HISTORY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);
                        // 关闭 loading 框
                        DialogUtil.hideProgress();
                        // 解析服务器返回 json 数据
                        try {
                            JSONObject result = new JSONObject(response);
                            switch (result.getInt("code")) {
                                case 0:
                                    JSONArray data = result.getJSONArray("data");
                                    int length = data.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        // Each entry needs both search_id and search_keyword. A
                                        // missing key throws and skips showTag, so no tags are
                                        // drawn even for entries already added.
                                        SearchBean searchBean = new SearchBean(
                                                jsonObject.getString("search_id"),
                                                jsonObject.getString("search_keyword"));
                                        mSearchBeanList.add(searchBean);
                                    }

                                    // 展示标签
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
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("type", "1");
                // ApiManager.encryptParams transforms the map, the same as for the other requests
                // on this screen.
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }

    private void showTag() {
        // Builds the adapter once over mSearchBeanList and attaches it; later calls use
        // notifyDataChanged so cleared or added entries are redrawn.
        if (mTagAdapter == null) {
            mTagAdapter = new TagAdapter<SearchBean>(mSearchBeanList) {
                @Override
                public View getView(FlowLayout parent, int position, SearchBean searchBean) {
                    // Inflated against the parent without attaching it, so the layout params from
                    // item_tag apply and the flow layout adds the returned view itself.
                    TextView tag = (TextView) mInflater.inflate(R.layout.item_tag, parent, false);
                    tag.setText(searchBean.getContent());
                    return tag;
                }
            };
            mTagFlowLayout.setAdapter(mTagAdapter);
        } else {
            mTagAdapter.notifyDataChanged();
        }
    }

    /**
     * Only non-empty content sets RESULT_OK with the "search_content" extra; null or empty content
     * finishes without setting a result.
     */
    private void finishThis(String content) {
        if (!TextUtils.isEmpty(content)) {
            Intent data = new Intent();
            data.putExtra("search_content", content);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void deleteSearchHistory() {
        StringRequest request = new StringRequest(Request.Method.POST,
                ApiManager.URL + ApiManager.DELETE_SEARCH,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // 关闭 loading 框
                        DialogUtil.hideProgress();
                        // 解析服务器返回 json 数据
                        try {
                            JSONObject result = new JSONObject(response);
                            // Code 0 empties the local list and redraws, so the tags disappear
                            // without another fetch; code 1 and any other code leave the tags as
                            // they are.
                            switch (result.getInt("code")) {
                                case 0:
                                    ToastUtil.showShort("删除成功");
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
                // Closes the "删除中" dialog opened by the delete click, since no success callback
                // will run.
                DialogUtil.hideProgress();
                ToastUtil.showShort(R.string.api_net_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Sends the user id, a search_id field and type "1", the same type the history
                // request uses.
                map.put("customer_id", AccountManager.sUserBean.getId());
                map.put("search_id", "");
                map.put("type", "1");
                return ApiManager.encryptParams(map);
            }
        };
        ApiManager.sRequestQueue.add(request);
    }
}
