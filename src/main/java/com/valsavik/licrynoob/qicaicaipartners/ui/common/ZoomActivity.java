/*
 * Full-screen image viewer. open() packs a picture list and a start index into the intent;
 * initData reads them back and backs a ViewPager with one ImageView per page, each loaded through
 * Glide. It then jumps to the start page. The pager creates and removes pages as the user swipes,
 * so only pages near the current one exist as views.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;

import java.util.ArrayList;

/**
 * 全屏查看图片，左右滑动翻页
 */
public class ZoomActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Replaced in initData by the list passed through open(); the initial empty list is not kept.
     */
    private ArrayList<String> mPictureList = new ArrayList<>();

    @Override
    protected void setSystemUi() {
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_zoom;
    }

    @Override
    protected void initView() {
        mViewPager = byId(R.id.vp_activity_zoom);
    }

    @Override
    protected void initData() {
        mPictureList = getIntent().getStringArrayListExtra("pictureList");
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPictureList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, so an identity comparison is
                // enough to match view and page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mActivity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The page view must be added to the container here; the pager shows only what
                // instantiateItem has added.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(mActivity).load(mPictureList.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same ImageView that instantiateItem returned as the page key.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so the pager knows the page count. ViewPager clamps an index
        // past the end to the last page, and 0 is used when no position extra exists.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Builds the intent with the "pictureList" and "position" keys that initData reads, so these
     * names must stay in step with it.
     */
    public static void open(Activity activity, ArrayList<String> pictureList, int position) {
        Intent intent = new Intent(activity, ZoomActivity.class);
        intent.putStringArrayListExtra("pictureList", pictureList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
}
