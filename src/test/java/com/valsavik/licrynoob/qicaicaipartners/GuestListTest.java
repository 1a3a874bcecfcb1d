/*
 * Checks, as the partner, that the guest list's sort and category pickers reorder and filter the
 * four companies. The pickers open as bottom dialogs in ReviewedGuestFragment's child fragment
 * manager, which is found by a recursive search, and pick taps a row of the shown dialog. The
 * third sort row reverses the default order and sets the label to 最新入驻. The third category row
 * leaves the one unpaid customer.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.ReviewedGuestFragment;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class GuestListTest extends AppTest {

    @Test
    public void sortAndCategoryReorderAndFilterTheCompanies() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_guest);
        ListView list = main.findViewById(R.id.lv_fragment_reviewed_guest);
        waitForRows(list, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司");
        assertEquals("默认排序", text(main, R.id.tv_fragment_reviewed_guest_sort));

        FragmentManager reviewed = fragment(main.getSupportFragmentManager(), ReviewedGuestFragment.class).getChildFragmentManager();
        click(main, R.id.fl_fragment_reviewed_guest_sort);
        pick(reviewed, 2);
        waitForRows(list, "北辰物流有限公司", "青山教育咨询有限公司", "蓝海贸易有限公司", "星河科技有限公司");
        assertEquals("最新入驻", text(main, R.id.tv_fragment_reviewed_guest_sort));

        click(main, R.id.fl_fragment_reviewed_guest_category);
        pick(reviewed, 2);
        waitForRows(list, "北辰物流有限公司");
        assertEquals("未付费客户", text(main, R.id.tv_fragment_reviewed_guest_category));
    }

    /** Waits until the list's rows show these company names. */
    static void waitForRows(ListView list, String... names) {
        waitUntil(() -> rows(list, R.id.tv_item_reviewed_guest_company_name).equals(Arrays.asList(names)));
    }

    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Searches depth first and descends only into added fragments; it returns the first
            // match, or null when none is found.
            T inner = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps a row of the bottom dialog shown in that fragment manager. */
    static void pick(FragmentManager manager, int row) {
        DialogFragment[] dialog = new DialogFragment[1];
        // The dialog is ready only once its fragment is found by tag and has created its view.
        waitUntil(() -> (dialog[0] = (DialogFragment) manager.findFragmentByTag("BaseBottomDialog")) != null
                && dialog[0].getView() != null);
        ListView rows = (ListView) dialog[0].getView();
        // The row is built fresh from the adapter, so the tap works only through a listener set on
        // the row view itself.
        rows.getAdapter().getView(row, null, rows).performClick();
    }
}
