/*
 * Draws one cell of the points record grid. It passes the record at the given index to the
 * activity's PointRecordItem.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.elrevan.coloryz.bean.PointsListBean

class PointsItemContent(
    private val items: List<PointsListBean.PointsListData>,
    private val activity: PointsListActivity
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        activity.PointRecordItem(items[index])
    }
}
