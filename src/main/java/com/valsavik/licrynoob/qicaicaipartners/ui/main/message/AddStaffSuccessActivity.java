/*
 * Shows the staff number that AddStaffActivity passes under "staffNo" after a fixed prefix, with
 * only the number coloured red; the back bar closes the screen.
 */
package com.valsavik.licrynoob.qicaicaipartners.ui.main.message;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.R;
import com.valsavik.licrynoob.qicaicaipartners.base.BaseActivity;

public class AddStaffSuccessActivity extends BaseActivity {

	private LinearLayout mBackLl;
	private TextView mStaffNoTv;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_add_staff_success;
	}

	@Override
	protected void initView() {
		mBackLl = byId(R.id.ll_layout_top_bar_back_back);
		mStaffNoTv = byId(R.id.tv_activity_add_staff_success_no);
	}

	@Override
	protected void initData() {
		// If the extra is absent this is null, and the concatenation below then shows the text
		// "null" in red.
		String staffNo = getIntent().getStringExtra("staffNo");

		String prefixStr = "该员工的员工编号为：";
		String showStr = prefixStr + staffNo;
		SpannableString spann = new SpannableString(showStr);
		ForegroundColorSpan fontColorSpan = new ForegroundColorSpan(Color.RED);
		// The span runs from the end of the prefix to the end of the string, so only the number is
		// red. The prefix is 10 characters long, so with "1234" the span covers 10 to 14.
		spann.setSpan(fontColorSpan, prefixStr.length(), showStr.length(), Spanned
			.SPAN_INCLUSIVE_EXCLUSIVE);
		mStaffNoTv.setText(spann);
	}

	@Override
	protected void initEvent() {
		mBackLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
