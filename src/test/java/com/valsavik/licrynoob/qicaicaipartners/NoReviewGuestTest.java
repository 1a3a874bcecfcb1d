/*
 * Covers the unreviewed guest tab. One test switches from the reviewed list to the unreviewed one
 * through the pager indicator and opens the first company. It checks the company's area and
 * licence type, opens the authentication picture and its zoom view, then approves the company and
 * waits for it to leave the unreviewed list and join the reviewed one. The other test checks that
 * both guest lists keep their page and rows when a load or refresh fails, using shared helpers.
 * Rows are matched by the full-name text of each adapter view.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.ui.common.ShowPictureActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.common.ZoomActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.NoReviewGuestDetailActivity;
import com.valsavik.licrynoob.qicaicaipartners.widget.PullLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NoReviewGuestTest extends AppTest {

    @Test
    public void detailShowsLicenceAndApprovingMovesTheCompany() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_guest);
        ListView reviewed = main.findViewById(R.id.lv_fragment_reviewed_guest);
        GuestListTest.waitForRows(reviewed, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司");
        List<View> titles = new ArrayList<>();
        // Titles are collected depth first, in child order, so index 1 is the second indicator
        // tab.
        collectTitles(main.findViewById(R.id.mi_fragment_guest), titles);
        // performClick returns true only when a click listener handled the click, so a title
        // without one fails here.
        assertTrue(titles.get(1).performClick());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_fragment_guest)).getCurrentItem());
        ListView unreviewed = main.findViewById(R.id.lv_fragment_no_review_guest);
        waitUntil(() -> rows(unreviewed, R.id.tv_item_no_review_guest_list_full_name).equals(Arrays.asList("启明医疗器械有限公司", "东方建材有限公司")));

        // A fresh row view from the adapter is clicked, so this does not depend on the list having
        // laid out its rows.
        unreviewed.getAdapter().getView(0, null, unreviewed).performClick();
        Activity detail = next(main);
        assertEquals(NoReviewGuestDetailActivity.class, detail.getClass());
        waitUntil(() -> text(detail, R.id.tv_activity_no_review_guest_detail_company_name).equals("启明医疗器械有限公司"));
        assertEquals("上海市上海市浦东新区", text(detail, R.id.tv_activity_no_review_guest_detail_area));
        assertEquals("营业执照", text(detail, R.id.tv_activity_no_review_guest_detail_authentication_type));

        click(detail, R.id.ll_activity_no_review_guest_detail_authentication);
        Activity pictures = next(detail);
        assertEquals(ShowPictureActivity.class, pictures.getClass());
        assertEquals("认证照片", text(pictures, R.id.tv_layout_top_bar_back_title));
        GridView grid = pictures.findViewById(R.id.gv_activity_show_picture);
        // The licence has exactly one picture, which the grid and then the zoom pager must both
        // show.
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity zoom = next(pictures);
        assertEquals(ZoomActivity.class, zoom.getClass());
        assertEquals(1, ((ViewPager) zoom.findViewById(R.id.vp_activity_zoom)).getAdapter().getCount());

        // Approving must finish the detail screen, and both lists must reload: the company leaves
        // the unreviewed list and appears last in the reviewed one.
        click(detail, R.id.tv_activity_staff_detail_review);
        waitUntil(detail::isFinishing);
        waitUntil(() -> rows(unreviewed, R.id.tv_item_no_review_guest_list_full_name).equals(Arrays.asList("东方建材有限公司")));
        GuestListTest.waitForRows(reviewed, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司", "启明医疗器械有限公司");
    }

    @Test
    public void guestListsKeepTheirPageAndShowTheirRowsWhenTheApiFails() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_guest);
        ListView reviewed = main.findViewById(R.id.lv_fragment_reviewed_guest);
        GuestListTest.waitForRows(reviewed, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司");
        // The reviewed list's failed refresh is checked before the pager is moved to the
        // unreviewed page.
        refreshFails(main.findViewById(R.id.pl_fragment_reviewed_guest), reviewed);

        ((ViewPager) main.findViewById(R.id.vp_fragment_guest)).setCurrentItem(1);
        ListView unreviewed = main.findViewById(R.id.lv_fragment_no_review_guest);
        PullLayout pull = main.findViewById(R.id.pl_fragment_no_review_guest);
        // Two rows are the unreviewed list's first page, so the failure helpers start from a
        // loaded list.
        waitUntil(() -> rows(unreviewed, R.id.tv_item_no_review_guest_list_full_name).size() == 2);
        // Paging failure is checked first and a failed refresh last, reusing the helpers with this
        // list's request name.
        loadFailsThenRetries(pull, unreviewed, "CheckCompanyList");
        refreshFails(pull, unreviewed);
    }

    private static void collectTitles(View view, List<View> titles) {
        // A title view is not searched further, and views that are neither titles nor groups are
        // skipped.
        if (view instanceof IPagerTitleView) {
            titles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
