/*
 * Maps a lazy-grid index to the key of the points record at that index.
 */
package com.elrevan.coloryz

import com.elrevan.coloryz.bean.PointsListBean

class PointsItemKey(
    private val key: (PointsListBean.PointsListData) -> Any,
    private val items: List<PointsListBean.PointsListData>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
