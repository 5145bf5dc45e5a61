/*
 * Pages horizontally through App.templateList, starting at the "position" extra. Each page shows
 * the template's image, name and points cost. Try opens GenerateActivity with the template_id of
 * the page currently shown, and that screen preselects it as the style. The button is disabled for
 * an empty list, so the currentPage index always points at a real item when it is tapped.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.views.ButtonView

/**
 * 模板详情：从 position 开始左右滑动浏览 App.templateList，Try 以该模板的风格进入生成页
 */
class TemplateListPageActivity : BaseComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title") ?: ""
        // Defaults to 0, the first template, when the extra is missing.
        val position = intent.getIntExtra("position", 0)
        // The same list the grid read, so the index from the grid points at the tapped template
        // while App.templateList is unchanged.
        val list = (application as App).templateList
        setContent {
            A_ColoryzTheme {
                // The page count comes from the list size, and the initial page is the tapped grid
                // index.
                val pagerState = rememberPagerState(initialPage = position) { list.size }
                // The title goes through Utils.convertUnicodeLikeJson for display, as it does on
                // the grid screen.
                Scaffold(
                    topBar = { TopBackBar(Utils.convertUnicodeLikeJson(title)) { finish() } },
                    bottomBar = {
                        ButtonView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .navigationBarsPadding(),
                            enabled = list.isNotEmpty(),
                            showIcon = false,
                            text = stringResource(R.string.Try)
                        ) {
                            // Each tap starts a new GenerateActivity; this screen stays on the
                            // back stack.
                            startActivity(Intent(this, GenerateActivity::class.java).apply {
                                // Sends template_id rather than the id the grid uses as its key,
                                // because GenerateActivity preselects its style from the
                                // "templateId" extra.
                                putExtra("templateId", list[pagerState.currentPage].template_id)
                            })
                        }
                    }
                ) { padding ->
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier
                            .padding(padding)
                            .fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 40.dp),
                        pageSpacing = 16.dp
                    ) { page ->
                        val item = list[page]
                        // Neighbouring pages stay partly visible because of the 40dp horizontal
                        // content padding.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Passed with no click action, so the image on this screen does not
                            // respond to taps; only the Try button navigates.
                            BigImageView(item)
                            Text(
                                text = item.name,
                                color = black2,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 16.dp)
                            )
                            Row(
                                modifier = Modifier.padding(top = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(painter = painterResource(R.mipmap.icon_point_black), contentDescription = null)
                                // Example: a template costing 30 shows "30 " followed by
                                // point_num.
                                Text(
                                    text = "${item.points} " + stringResource(R.string.point_num),
                                    color = black9,
                                    fontSize = 14.sp,
                                    modifier = Modifier.padding(start = 4.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
