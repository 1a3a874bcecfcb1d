/*
 * Shows a titled grid of pictures passed in through the launching Intent, and opens a zoom view
 * when one is tapped. open() puts a title and a list of image addresses into extras. initData
 * reads them back under the same keys, sets the top-bar title and builds the grid. The grid's
 * adapter sizes each cell as a square and loads its image with Glide. The back area in the top bar
 * finishes the activity.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.CommonAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;
import com.valsavik.licrynoob.qicaicaipartners.util.DisplayUtil;

import java.util.ArrayList;

public class ShowPictureActivity extends BaseActivity {

    private LinearLayout mBackLl;
    private TextView mTopBarTitleTv;
    private GridView mGridView;
    private CommonAdapter<String> mAdapter;
    private ArrayList<String> mPictureList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_picture;
    }

    @Override
    protected void initView() {
        mBackLl = byId(R.id.ll_layout_top_bar_back_back);

        mTopBarTitleTv = byId(R.id.tv_layout_top_bar_back_title);

        mGridView = byId(R.id.gv_activity_show_picture);
    }

    @Override
    protected void initData() {
        mTopBarTitleTv.setText(getIntent().getStringExtra("title"));

        // Replaces the field's initial empty list with the one from the Intent. This must happen
        // before showPictureGridView, because the adapter keeps whatever list it is built with.
        mPictureList = getIntent().getStringArrayListExtra("pictureList");
        showPictureGridView();
    }

    @Override
    protected void initEvent() {
        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showPictureGridView() {
        // The adapter is created only once. A later call only notifies it, so new data has to go
        // into the same list instance.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<String>(mPictureList, R.layout.item_picture) {
                @Override
                public void convert(BaseHolder holder, final int position, String item) {
                    ImageView pictureIv = holder.getChildView(R.id.iv_item_picture);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pictureIv.getLayoutParams();
                    // four square cells per row: screen width minus the outer margins and the three gaps
                    lp.width = (int) ((DisplayUtil.getScreenWidth(mActivity)
                            - 2.0f * DisplayUtil.dpToPx(mActivity, 10.0f)
                            - 3.0f * DisplayUtil.dpToPx(mActivity, 10.0f)) / 4.0f);
                    lp.height = lp.width;
                    pictureIv.setLayoutParams(lp);
                    Glide.with(mActivity).load(item).into(pictureIv);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the whole list and the tapped index, so the zoom screen can
                            // page through every picture starting at this one.
                            ZoomActivity.open(mActivity, mPictureList, position);
                        }
                    });
                }
            };
            mGridView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The extra keys here must match the ones read in initData.
     */
    public static void open(Activity activity, String title, ArrayList<String> pictureList) {
        Intent intent = new Intent(activity, ShowPictureActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pictureList", pictureList);
        activity.startActivity(intent);
    }

}
