/*
 * Hosts two guest lists, reviewed and not yet reviewed, in a ViewPager, with a tab bar drawn by
 * MagicIndicator and a search button. initData fills a title list and a fragment list in the same
 * order, so title i labels page i. The navigator adapter builds one clipping title per entry and a
 * rounded green block indicator. ViewPagerHelper keeps the indicator in step with page scrolling.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.adapter.vp.VpFragmentAdapter;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseFragment;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestSearchActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.NoReviewGuestFragment;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.ReviewedGuestFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class GuestFragment2 extends BaseFragment {

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private ImageView mSearchImageView;
    /**
     * Runs parallel to mFragmentList, so both lists must keep the same order and length.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Set only when a title is tapped, not when a page is swiped.
     */
    private String mCurrentTitle;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_guest_2;
    }

    @Override
    protected void initView() {
        mMagicIndicator = byId(R.id.mi_fragment_guest);
        mViewPager = byId(R.id.vp_fragment_guest);
        mSearchImageView = byId(R.id.iv_fragment_fragment_guest);
    }

    @Override
    protected void initData() {
        mTitleList.add(getString(R.string.alreday_review));
        mTitleList.add(getString(R.string.no_review));
        mFragmentList.add(new ReviewedGuestFragment());
        mFragmentList.add(new NoReviewGuestFragment());
        // Uses the child fragment manager, so this fragment owns the page fragments rather than
        // the activity.
        mViewPager.setAdapter(new VpFragmentAdapter(getChildFragmentManager(), mFragmentList));
        mMagicIndicator.setBackgroundResource(R.drawable.shape_stroke_gray1_coners_5);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows mTitleList, so adding a title also needs a matching
                // fragment.
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
                clipPagerTitleView.setText(mTitleList.get(index));
                clipPagerTitleView.setTextColor(ContextCompat.getColor(context, R.color.colorGray1));
                // ClipPagerTitleView draws white text where the indicator covers the title and
                // gray elsewhere.
                clipPagerTitleView.setClipColor(Color.WHITE);
                clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches pages, and the indicator then follows through
                        // the ViewPagerHelper binding.
                        mViewPager.setCurrentItem(index);
                        mCurrentTitle = mTitleList.get(index);
                    }
                });
                return clipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                float borderWidth = UIUtil.dip2px(context, 1);
                // Fits the line inside the 32 dp bar's 1 dp border at top and bottom. At density 2
                // the border is 2 px, so the line is 64 - 4 = 60 px tall and is offset by 2 px.
                float lineHeight = context.getResources().getDimension(R.dimen.dp_32) - 2 * borderWidth;
                indicator.setLineHeight(lineHeight);
                indicator.setRoundRadius(context.getResources().getDimension(R.dimen.dp_5));
                indicator.setYOffset(borderWidth);
                indicator.setColors(ContextCompat.getColor(context, R.color.colorGreen));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    protected void initEvent() {
        mSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result, so this fragment gets no keyword back from
                // the search screen.
                startActivity(new Intent(mActivity, GuestSearchActivity.class));
            }
        });
    }

}
