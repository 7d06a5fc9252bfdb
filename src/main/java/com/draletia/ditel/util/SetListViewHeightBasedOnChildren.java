/*
 * Sizes a ListView so every row shows at once: it measures each adapter item, adds the divider
 * heights and writes the sum into the view's layout params. For example, three 50px rows with 2px
 * dividers give 150 + 2×2 = 154.
 */
package com.draletia.ditel.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SetListViewHeightBasedOnChildren {
    /**
     * Sets the ListView's height to the summed height of all its items and dividers.
     */
    public static void SetListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int mItemCount = listAdapter.getCount();
        for (int i = 0; i < mItemCount; i++ ){
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs mean UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The max() handles an empty adapter, giving a height of 0 rather than minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(mItemCount - 1, 0));
        listView.setLayoutParams(params);
    }
}
