/*
 * Drives the guest search screen end to end. After login the guest tab's reviewed list is awaited,
 * the search screen is opened from the main screen, and keywords are typed and submitted through
 * the keyboard's search action. A blank keyword must be rejected with a toast; a real one must
 * close the search screen, narrow the list and be sent as the keyword of the next page request.
 * The history tags are read back on each visit, and the delete button must empty them.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.ui.main.MainActivity;
import com.valsavik.licrynoob.qicaicaipartners.ui.main.guest.GuestSearchActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GuestSearchTest extends AppTest {

    @Test
    public void searchFiltersTheListAndHistoryCanBeCleared() throws Exception {
        MainActivity main = login(PARTNER_PHONE, PASSWORD);
        click(main, R.id.ni_guest);
        ListView list = main.findViewById(R.id.lv_fragment_reviewed_guest);
        GuestListTest.waitForRows(list, "星河科技有限公司", "蓝海贸易有限公司", "青山教育咨询有限公司", "北辰物流有限公司");

        Activity search = openSearch(main);
        waitUntil(() -> tags(search).equals(Arrays.asList("星河", "科技")));
        // Two spaces must count as empty content, so whitespace is trimmed before the check.
        search(search, "  ");
        waitForToast("搜索内容不能为空");
        search(search, "蓝海");
        assertTrue(search.isFinishing());
        GuestListTest.waitForRows(list, "蓝海贸易有限公司");
        // Loading one more page must carry the same keyword, so paging keeps the filter instead of
        // falling back to the full list.
        assertEquals(Arrays.asList("蓝海"), loadMore(main.findViewById(R.id.pl_fragment_reviewed_guest), list).values("CompanyList", "keyword"));

        Activity again = openSearch(main);
        // The keyword just searched comes first, ahead of the two tags shown before, so newer
        // searches lead the history.
        waitUntil(() -> tags(again).equals(Arrays.asList("蓝海", "星河", "科技")));
        click(again, R.id.tv_activity_guest_search_delete);
        waitForToast("删除成功");
        assertEquals(0, tags(again).size());
    }

    private static Activity openSearch(MainActivity main) throws Exception {
        click(main, R.id.iv_fragment_fragment_guest);
        Activity search = next(main);
        assertEquals(GuestSearchActivity.class, search.getClass());
        return search;
    }

    private static void search(Activity search, String content) {
        EditText edit = search.findViewById(R.id.et_activity_guest_search_content);
        edit.setText(content);
        // Submits through the editor action rather than a button, the same path as the search key
        // on a soft keyboard.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> tags(Activity search) {
        ViewGroup layout = search.findViewById(R.id.tfl_activity_guest_search);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each child of the tag layout is cast to TextView, so any other kind of child would
            // make this throw.
            tags.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return tags;
    }
}
