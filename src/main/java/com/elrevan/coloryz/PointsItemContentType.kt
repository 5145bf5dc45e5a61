/*
 * Maps a lazy-grid index to the content type of the points record at that position.
 */
package com.elrevan.coloryz

import com.elrevan.coloryz.bean.PointsListBean

class PointsItemContentType(
    private val contentType: (PointsListBean.PointsListData) -> Any?,
    private val items: List<PointsListBean.PointsListData>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
