/*
 * Checks how OmnipotentAdapter picks a row layout. Delegations are registered with put, and each
 * item's view type is the index of the first delegation, in ascending key order, whose isMatch
 * accepts it. getView inflates that delegation's layout and lets its convert fill the row. An item
 * that no delegation accepts must make getItemViewType throw IllegalArgumentException.
 */
package com.valsavik.licrynoob.qicaicaipartners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.BaseHolder;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.ItemDelegation;
import com.valsavik.licrynoob.qicaicaipartners.adapter.abs.OmnipotentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RowTypeTest {

    @Test
    public void theFirstMatchingDelegationByKeyPicksTheRow() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        OmnipotentAdapter<String> adapter = new OmnipotentAdapter<>(Arrays.asList("#2026-12", "a", "b", "#2026-11"));
        adapter.put(7, delegation(R.layout.item_recharge_content, R.id.tv_item_recharge_content_time, s -> true));
        // This is registered after the catch-all, but under the smaller key 3, so the types
        // expected below hold only if lookup runs in key order rather than insertion order.
        adapter.put(3, delegation(R.layout.item_recharge_title, R.id.tv_item_recharge_title, s -> s.startsWith("#")));

        assertEquals(2, adapter.getViewTypeCount());
        // Traced: the first and last items start with '#', so key 3 matches first and gives type
        // 0. "a" and "b" fail that test and fall through to the catch-all under key 7, which gives
        // type 1.
        assertEquals(Arrays.asList(0, 1, 1, 0), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3)));
        View title = adapter.getView(0, null, parent);
        assertEquals("#2026-12", ((TextView) title.findViewById(R.id.tv_item_recharge_title)).getText().toString());
        View content = adapter.getView(1, null, parent);
        assertNull(content.findViewById(R.id.tv_item_recharge_title));
        // When the content row is handed back as convertView for another content row, the adapter
        // must return that same view, rebound to the new item rather than inflated again.
        assertSame(content, adapter.getView(2, content, parent));
        assertEquals("b", ((TextView) content.findViewById(R.id.tv_item_recharge_content_time)).getText().toString());

        OmnipotentAdapter<String> titlesOnly = new OmnipotentAdapter<>(Arrays.asList("a"));
        // Registered without a key and accepting only '#' items, so no delegation matches "a".
        titlesOnly.put(delegation(R.layout.item_recharge_title, R.id.tv_item_recharge_title, s -> s.startsWith("#")));
        try {
            titlesOnly.getItemViewType(0);
            fail("a row no delegation matches");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Builds a delegation with the given layout that accepts items by the predicate and writes the
     * item into one text view.
     */
    private static ItemDelegation<String> delegation(int layout, int textId, Predicate<String> match) {
        return new ItemDelegation<String>() {
            @Override
            public int getItemViewLayoutId() {
                return layout;
            }

            @Override
            public boolean isMatch(String item) {
                return match.test(item);
            }

            @Override
            public void convert(BaseHolder holder, int position, String item) {
                holder.setText(textId, item);
            }
        };
    }
}
