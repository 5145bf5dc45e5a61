/*
 * Shows the category at items[index] through HomeList, and both of its clicks open an activity.
 * Each click first stores the category's templates in the shared App object and then passes the
 * category name as "title". The templates list goes through App, not through the Intent extras.
 */
package com.elrevan.coloryz

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.elrevan.coloryz.bean.CategoryBean

@Composable
fun LazyItemScope.MainHomeScreenItemContent(
    items: List<CategoryBean>,
    itemWidth: Int,
    application: App,
    context: Context,
    index: Int,
) {
    val item = items[index]
    HomeList(
        bean = item,
        itemWidth = itemWidth,
        onMoreClick = {
            application.templateList = item.templates
            context.startActivity(Intent(context, TemplateListActivity::class.java).apply {
                putExtra("title", item.name)
            })
        },
        onItemClick = { i ->
            application.templateList = item.templates
            context.startActivity(Intent(context, TemplateListPageActivity::class.java).apply {
                putExtra("title", item.name)
                // i is the index that HomeList reports for the tapped template, sent alongside the
                // same templates list stored in App.
                putExtra("position", i)
            })
        }
    )
}
