/*
 * Shows the entry at items[index] in BigImageView and reports taps back by position.
 */
package com.elrevan.coloryz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.elrevan.coloryz.bean.TjTemplateBean

@Composable
fun LazyItemScope.HomeListItemContent(
    items: List<TjTemplateBean>,
    itemWidth: Int,
    onItemClick: (index: Int) -> Unit,
    index: Int,
) {
    val item = items[index]
    // The click passes the index rather than the item, so the caller resolves it against its own
    // list.
    BigImageView(
        item = item,
        itemWidth = itemWidth,
        onClick = { onItemClick(index) }
    )
}
