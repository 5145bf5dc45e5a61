/*
 * Shows App.templateList in a three-column grid under a title taken from the intent and passed
 * through Utils.convertUnicodeLikeJson. Tapping a cell opens TemplateListPageActivity with the
 * same raw title and the cell's index. That screen reads the same App.templateList, so the index
 * matches only while that list stays unchanged.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.utils.Utils

/**
 * 分类模板列表：模板来自 App.templateList，点击进入模板详情页
 */
class TemplateListActivity : BaseComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The raw title is forwarded to the next screen, and each screen converts it for display
        // itself.
        val title = intent.getStringExtra("title") ?: ""
        // Read once at creation and not observed, so a later change to App.templateList does not
        // redraw this grid.
        val list = (application as App).templateList
        setContent {
            A_ColoryzTheme {
                Scaffold(topBar = { TopBackBar(Utils.convertUnicodeLikeJson(title)) { finish() } }) { padding ->
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier
                            .padding(padding)
                            .fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Lazy grid keys must be unique, so two templates with the same id would
                        // make the grid throw.
                        itemsIndexed(list, key = { _, item -> item.id }) { index, item ->
                            BigImageView(item) {
                                startActivity(Intent(this@TemplateListActivity, TemplateListPageActivity::class.java).apply {
                                    putExtra("title", title)
                                    // Passes the position in the list, not the id; the detail
                                    // pager opens at that index of App.templateList.
                                    putExtra("position", index)
                                })
                            }
                        }
                    }
                }
            }
        }
    }
}
