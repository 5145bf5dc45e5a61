/*
 * Maps a lazy-grid index to its column span. It looks up the points record at that index and
 * passes it, along with the span scope, to the given span function.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.elrevan.coloryz.bean.PointsListBean

class PointsItemSpan(
    private val span: (LazyGridItemSpanScope, PointsListBean.PointsListData) -> GridItemSpan,
    private val items: List<PointsListBean.PointsListData>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, items[i])
}
