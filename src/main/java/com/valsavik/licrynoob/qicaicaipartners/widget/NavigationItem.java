/*
 * Builds a navigation entry in code: a vertical icon-and-title column fills the frame, and an
 * unread badge is layered over it near the top. The title colour follows the view's selected
 * state, and setSelected on this view reaches its children. A selector drawable passed to init
 * therefore switches along with the title when the caller selects the active item.
 * setUnreadTextView shows or hides the count.
 */
package com.valsavik.licrynoob.qicaicaipartners.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 导航栏的一项：图标、标题和未读数角标
 */
public class NavigationItem extends FrameLayout {
    private ImageView mIconIv;
    private TextView mTitleTv;
    private TextView mUnreadTv;

    public NavigationItem(Context context) {
        this(context, null);
    }

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scale factor for dp values: every size below is dp times density, so with density 3.0
        // the 24 dp icon is 72 px.
        float density = getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mIconIv = new ImageView(context);
        content.addView(mIconIv, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The first matching state wins. The selected state gives the green colour, and the empty
        // state set matches everything else and gives the grey.
        mTitleTv.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.parseColor("#2BB673"), Color.parseColor("#666666")}));
        content.addView(mTitleTv);
        // Added before the badge so that the badge draws on top of it in the FrameLayout.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mUnreadTv = new TextView(context);
        mUnreadTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mUnreadTv.setTextColor(Color.WHITE);
        mUnreadTv.setGravity(Gravity.CENTER);
        mUnreadTv.setMinWidth((int) (16 * density));
        mUnreadTv.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.parseColor("#E53935"));
        // A radius of half the 16 dp height gives the badge rounded pill ends.
        badge.setCornerRadius(8 * density);
        mUnreadTv.setBackgroundDrawable(badge);
        mUnreadTv.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (16 * density),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The gravity centres the badge horizontally, then the 20 dp left margin shifts it right
        // of centre. Since the icon is 24 dp wide, the badge starts 8 dp past the icon's right
        // edge.
        lp.leftMargin = (int) (20 * density);
        lp.topMargin = (int) (2 * density);
        addView(mUnreadTv, lp);
    }

    public void init(@DrawableRes int selectorIcon, @StringRes int title) {
        mIconIv.setImageResource(selectorIcon);
        mTitleTv.setText(title);
    }

    public void setUnreadTextView(int count) {
        // Zero or negative counts hide the badge. Positive counts show the full number with no
        // cap, so 120 shows as 120.
        if (count > 0) {
            mUnreadTv.setText(String.valueOf(count));
            mUnreadTv.setVisibility(View.VISIBLE);
        } else {
            mUnreadTv.setVisibility(View.GONE);
        }
    }
}
