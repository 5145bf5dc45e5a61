/*
 * Shows a points screen: the user's balance, the reward schedule, a row of tabs and a list of
 * points records, with a button for buying points. onCreate builds the Compose tree and asks
 * PointsViewModel for the list each time the activity resumes. PointsScreen reads pointsData and
 * passes pieces of it to the small card and row composables, which keep no state of their own.
 * Taps on a tab go back to the view model through updateTransactionType. The screen is drawn again
 * from the view model's data, and the selected tab is read from transactionType.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.elrevan.coloryz.bean.PointsListBean
import com.elrevan.coloryz.dialog.LoadingComposeDialog
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black5
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.viewModel.PointsViewModel
import com.elrevan.coloryz.viewModel.PointsViewModelFactory
import com.elrevan.coloryz.views.ButtonView

// 积分记录
class PointsListActivity : BaseComposeActivity() {
    /**
     * The view model is created through PointsViewModelFactory with the application. The observer
     * is registered inside setContent, so loading starts only once composition runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            A_ColoryzTheme() {
                val context = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current
                // viewModels is a lazy delegate scoped to this activity. It resolves once, so
                // recomposing this block does not create a new view model.
                val pointsViewModel by viewModels<PointsViewModel> {
                    PointsViewModelFactory(application)
                }
                // Keyed on lifecycleOwner, so the observer is registered once per owner. It is
                // removed and registered again only if the owner changes.
                DisposableEffect(lifecycleOwner) {
                    // A newly added lifecycle observer is replayed the events up to the current
                    // state. If the activity is already resumed, ON_RESUME still arrives, and the
                    // first load happens through this path.
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) {
                            // Runs on every resume, not only the first. Coming back from
                            // PointsPayActivity, or from the background, fetches the list again,
                            // so the balance shown after a purchase is refreshed.
                            pointsViewModel.getPointsList()
                        }
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    // Without this removal, a change of owner or leaving composition would leave
                    // an old observer attached, and it would keep calling getPointsList.
                    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                }
                // Declared before PointsScreen, and driven only by the view model's
                // showLoadingPayDialog value.
                LoadingComposeDialog(pointsViewModel.showLoadingPayDialog)
                // Back closes this activity. Buy opens PointsPayActivity on top, and the ON_RESUME
                // observer above reloads the list when the user returns.
                PointsScreen(pointsViewModel, {
                    finish()
                },{
                    context.startActivity(Intent(context,PointsPayActivity::class.java))
                })
            }
        }
    }

@Preview
@Composable
    fun Preview(){

    }


    /**
     * Lays out the top bar, the buy button and a two-column grid. The first grid row holds the
     * balance card and two info cards side by side. Every row after it spans both columns: the tab
     * row, then either the records or an empty state.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    @Preview()
    fun PointsScreen(
        pointsViewModel: PointsViewModel,
        onBack: () -> Unit, // 返回点击
        onPay: () -> Unit
    ) {
        //列表数据
        val pointsListBean = pointsViewModel.pointsData.value
        // null both when no data has arrived and when the data has no list. Both cases fall to the
        // empty-state branch below.
        val list = pointsListBean?.list
        // The top bar has a transparent container, so the background image drawn under the content
        // shows through behind it.
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = { Text(stringResource(R.string.reward_points)) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = Color.Transparent
                    )

                )
            },
            containerColor = Color(0xFFFBFBFC),
            bottomBar = {
                ButtonView(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding(),
                    true,
                    false,
                    text = stringResource(R.string.Buy_Points),
                    onClick = { onPay() }
                )
            }
        ) { innerPadding ->
            Box(modifier = Modifier.fillMaxSize()) {
                // Drawn first in the Box and without innerPadding, so it starts at the top of the
                // screen and the grid is drawn over it.
                Image(
                    painter = painterResource(R.mipmap.main_bg),
                    contentDescription = "",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                // innerPadding keeps the grid items below the top bar and above the bottom buy
                // button. The background image is not padded.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier
                        .padding(paddingValues = innerPadding)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 第一行：大卡片 + 右侧两个小卡片
                    item(span = { GridItemSpan(1) }) {
                        // A null balance becomes an empty string, so the card then shows only the
                        // icon and the label.
                        MainPointsCard(pointsListBean?.balance?.toString() ?: "")
                    }

                    // The right-hand cell stacks two 66dp cards with a 12dp gap: 66 + 12 + 66 =
                    // 144dp, which matches the fixed height of MainPointsCard.
                    item(span = { GridItemSpan(1) }) {
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            // String.format fills the resource's format string with the default
                            // locale. A period_interval that is null or empty is shown as "--".
                            // The giving_points value falls back to an empty string.
                            SmallInfoCard(
                                String.format(
                                    stringResource(R.string.Points_date_str),
                                    pointsListBean?.period_interval?.takeIf {
                                        it.isNotEmpty()
                                    } ?: "--" //间隔天数
                                ),
                                String.format(
                                    stringResource(R.string.Points_num_str),
                                    pointsListBean?.giving_points?.toString() ?: ""
                                )
                            )
                            // The next reward date follows the same rule: null or "" becomes "--".
                            SmallInfoCard(
                                stringResource(R.string.Next_reward_time),
                                pointsListBean?.next_giving_date?.takeIf {
                                    it.isNotEmpty()
                                } ?: "--"
                            )
                        }
                    }

                    // 第二行：Tab 指示器和提示文字
                    item(span = { GridItemSpan(2) }) {
                        // Spans both columns so the tabs and the hint text use the full width.
                        PointsTabRow(pointsViewModel)
                    }
                    // 积分列表

                    if (list != null && list.isNotEmpty()) {
                        // Records are keyed by id, so each id in the list must be unique. Lazy
                        // grids reject duplicate keys at runtime. Stable keys also keep item state
                        // attached to the right record when the list reloads.
                        items(
                            items = list,
                            key = { it.id },
                            span = { GridItemSpan(2) }
                        ) { itemData ->
                            PointRecordItem(itemData)
                        }
                        // 无更多数据，加载部分预留空间，渲染一个不可见空项
                        item(span = { GridItemSpan(2) }) {
                            // One extra blank row, 80dp tall, after the last record.
                            Spacer(modifier = Modifier.height(80.dp))
                        }
                    } else {
                        // Shown while pointsData is still null and also when the list is empty. A
                        // tab with no records therefore looks the same as data that has not loaded
                        // yet.
                        item(span = { GridItemSpan(2) }) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(top = 50.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // The width is fixed at 78dp and the height follows from the
                                // image's aspect ratio, because ContentScale.Fit is used.
                                Image(
                                    painterResource(R.mipmap.icon_points_noData),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit,
                                    modifier = Modifier.width(78.dp)
                                )
                                Spacer(Modifier.height(40.dp))
                                Text(
                                    stringResource(R.string.Points_nodata),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Normal,
                                    color = black5,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(Modifier.height(90.dp))
                            }
                        }
                    }

                }
            }

        }
    }

    @Composable
    fun MainPointsCard(points: String) {
        // The height is fixed to line up with the two stacked SmallInfoCards in the neighbouring
        // cell.
        Surface(
            modifier = Modifier.height(144.dp),
            shape = RoundedCornerShape(16.dp),
            color = Color.White
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Color.Unspecified disables tinting, so the mipmap keeps its own colours
                    // instead of the theme's content colour.
                    Icon(
                        painter = painterResource(R.mipmap.icon_mine_point),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = Color.Unspecified
                    )
                    Text(
                        text = points,
                        modifier = Modifier.padding(start = 8.dp),
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = stringResource(R.string.My_Points),
                    modifier = Modifier.padding(top = 15.dp),
                    color = black9,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }

    @Composable
    fun SmallInfoCard(label: String, value: String) {
        // The height is fixed at 66dp. Two of these cards plus the 12dp gap equal the 144dp
        // balance card.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color.White
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The label is limited to one line so the fixed-height card keeps room for the
                // value below it.
                Text(
                    text = label,
                    color = black9,
                    fontSize = 11.sp,
                    maxLines = 1
                )
                Spacer(Modifier.height(5.dp))
                Text(
                    text = value,
                    color = black2,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    @Composable
    fun PointsTabRow(pointsViewModel: PointsViewModel) {
        // Each tab is a Box so the text and its underline image can share one bottom-centre
        // anchor.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The index passed to updateTransactionType is the same value compared with
            // transactionType below. The order of tabs therefore decides which index each tab
            // stands for.
            pointsViewModel.tabs.forEachIndexed { index, text ->
                Box(modifier = Modifier
                    .padding(end = 24.dp)
                    .clickable {
                        pointsViewModel.updateTransactionType(index)
                    }) {
                    // 文字
                    Text(
                        text = text,
                        modifier = Modifier
                            .defaultMinSize(minWidth = 28.dp)
                            .align(Alignment.BottomCenter),
                        color = if (pointsViewModel.transactionType == index) Color.Black else Color.Gray,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    // 下划线
                    if (pointsViewModel.transactionType == index) {
                        // Drawn only for the selected tab, 28dp wide, which matches the 28dp
                        // minimum width of the tab text. A short label is never narrower than its
                        // underline.
                        Image(
                            painter = painterResource(R.mipmap.icon_points_tab),
                            contentDescription = null,
                            modifier = Modifier
                                .width(28.dp)
                                .align(Alignment.BottomCenter)
                        )
                    }
                }
            }
            // The weighted spacer takes all width left after the tabs, which pushes the hint text
            // to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // On one line and ellipsized, so long tab labels shrink the hint rather than wrap the
            // row.
            Text(
                stringResource(R.string.Points_text1),
                color = black9,
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }

    /**
     * One record is two rows, each justified to both edges, followed by a divider.
     */
    @Composable
    fun PointRecordItem(item: PointsListBean.PointsListData) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The description sits on the left and the points value is pushed to the right
                // edge by SpaceBetween.
                Text(
                    text = item.description,
                    color = black2,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                // String interpolation turns the points value into text as it is, with no added
                // sign or formatting.
                Text(
                    text = "${item.points}",
                    color = black2,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The date string is shown exactly as received.
                Text(
                    text = item.actived_at,
                    color = black9,
                    fontSize = 12.sp
                )
                // The "Balance: " prefix is a literal here, not a string resource.
                Text(
                    text = "Balance: ${item.balance}",
                    color = black9,
                    fontSize = 12.sp
                )
            }
            // Separates this record from the next one, 16dp below the second row.
            HorizontalDivider(
                modifier = Modifier.padding(top = 16.dp),
                thickness = 0.5.dp,
                color = Color(0xFFEEEEEE)
            )
        }
    }

}
