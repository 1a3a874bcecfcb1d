/*
 * Drives the staff screens from a logged-in partner. The message tab opens the staff list, which
 * must show the subordinates and the superior's name and number, re-sort when a sort option is
 * picked, and narrow to the result handed back by the search screen. A row opens the staff detail,
 * whose star button adds that colleague to the starred list reached from the list's top bar. The
 * second test checks that a detail screen destroyed before its answer leaves no request counted as
 * open.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.manager.AccountManager;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.StaffDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.StaffListActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.StarColleagueActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.message.StarColleagueSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StaffTest extends AppTest {

    @Test
    public void staffListSortsSearchesAndStarsColleagues() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_message);
        click(main, R.id.iv_fragment_message_list);
        Activity staff = next(main);
        assertEquals(StaffListActivity.class, staff.getClass());
        ListView list = staff.findViewById(R.id.listview_activity_staff_list);
        waitUntil(() -> rows(list, R.id.tv_item_staff_list_name).equals(Arrays.asList("张伟", "刘洋", "陈静", "杨帆")));
        assertEquals("王建国", text(staff, R.id.tv_activity_staff_list_superior_name));
        assertEquals("员工编号：1001", text(staff, R.id.tv_activity_staff_list_superior_no));

        click(staff, R.id.ll_activity_staff_list_sort_one);
        // Option index 2 of the sort sheet is the fewest-customers sort. Its label must replace
        // the title and the rows must reorder.
        GuestListTest.pick(((FragmentActivity) staff).getSupportFragmentManager(), 2);
        waitUntil(() -> rows(list, R.id.tv_item_staff_list_name).equals(Arrays.asList("陈静", "杨帆", "刘洋", "张伟")));
        assertEquals("客户最少", text(staff, R.id.tv_activity_staff_list_sort_one_title));

        click(staff, R.id.iv_activity_staff_list_search);
        Intent searchIntent = waitForStart(staff);
        Activity search = launch(searchIntent);
        assertEquals(StarColleagueSearchActivity.class, search.getClass());
        TextView content = search.findViewById(R.id.et_activity_star_colleague_search_content);
        // Searching with an empty box must only toast that the search content cannot be empty.
        content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("搜索内容不能为空");
        content.setText("刘");
        content.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A non-empty search finishes the search screen with RESULT_OK. Robolectric does not pass
        // results back by itself, so the next line delivers the result against the original
        // request intent.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(staff).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitUntil(() -> rows(list, R.id.tv_item_staff_list_name).equals(Arrays.asList("刘洋")));
        // A search result resets the sort title to the all-staff label and keeps only the matching
        // row.
        assertEquals("全部员工", text(staff, R.id.tv_activity_staff_list_sort_one_title));
        // Loading the next page must repeat the same keyword in the StaffList request, so paging
        // stays inside the search.
        assertEquals(Arrays.asList("刘"), loadMore(staff.findViewById(R.id.pll_activity_staff_list), list).values("StaffList", "keyword"));

        // Clicks a freshly made row view. This opens the detail only because the click handler
        // sits on the row view itself.
        row(list, 0).performClick();
        Activity detail = next(staff);
        assertEquals(StaffDetailActivity.class, detail.getClass());
        ListView companies = detail.findViewById(R.id.listview_activity_staff_detail_company);
        waitUntil(() -> rows(companies, R.id.tv_item_company_list_staff_detail_full_name)
                .equals(Arrays.asList("锦程旅游有限公司")) && "刘洋".equals(text(detail, R.id.tv_activity_staff_detail_name)));
        // The company count label must read (1), matching the single company row.
        assertEquals("所属客户：(1)", text(detail, R.id.tv_activity_staff_detail_company_num));
        assertEquals("员工编号：1004", text(detail, R.id.tv_activity_staff_detail_no));
        click(detail, R.id.ll_activity_staff_detail_star_colleague);
        waitForToast("星标成功");
        refreshFails(detail.findViewById(R.id.pll_activity_staff_detail), companies);

        // On the staff list, the top bar's back_operate view opens the starred colleagues rather
        // than the previous screen.
        click(staff, R.id.tv_layout_top_bar_back_operate);
        Activity stars = next(staff);
        assertEquals(StarColleagueActivity.class, stars.getClass());
        ListView starList = stars.findViewById(R.id.listview_activity_star_colleague);
        // The colleague just starred must now appear, after the one starred before.
        waitUntil(() -> rows(starList, R.id.tv_item_star_colleague_list_name).equals(Arrays.asList("张伟", "刘洋")));
        refreshFails(stars.findViewById(R.id.pll_activity_star_colleague), starList);
        refreshFails(staff.findViewById(R.id.pll_activity_staff_list), list);
    }

    @Test
    public void staffDetailLeftBeforeItsAnswerDropsTheAnswer() {
        // Sets the signed-in account directly, skipping login.
        AccountManager.sUserBean = WealthTest.user("2", PARTNER_PHONE, PARTNER_PHONE);
        Sent sent = record();
        ActivityController<StaffDetailActivity> controller = Robolectric.buildActivity(StaffDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StaffDetailActivity.class).putExtra("staffId", 4L)).create();
        controller.get().finish();
        controller.destroy();
        // The recorded count of open requests must fall back to zero even though no screen remains
        // to take the answer.
        waitUntil(() -> sent.mOpen.get() == 0);
    }

    private static View row(ListView list, int position) {
        // Builds a new row view from the adapter instead of finding one laid out in the ListView.
        return list.getAdapter().getView(position, null, list);
    }
}
