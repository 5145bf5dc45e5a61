/*
 * Shows past generation tasks as a three-column grid of thumbnails, using a HistoryViewModel that
 * reloads its list when the screen first enters composition, on pull-to-refresh, and when the
 * detail screen returns RESULT_OK. A null list draws nothing under the title. An empty list shows
 * a prompt that opens GenerateActivity. A non-empty list is passed to ListView. Tapping a
 * succeeded task whose full image URL is non-empty starts HistoryDetailActivity through the result
 * launcher, with the task id and URL as extras. Each thumbnail loads from a local file under the
 * app's imagePathFile when that file exists, and from the remote small image URL otherwise.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.elrevan.coloryz.R
import com.elrevan.coloryz.bean.TaskBean
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.mainColor
import com.elrevan.coloryz.ui.theme.myFont
import com.elrevan.coloryz.viewModel.HistoryViewModel
import com.elrevan.coloryz.viewModel.HistoryViewModelFactory
import com.elrevan.coloryz.views.ButtonView
import java.io.File

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainHistoryScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The factory is built from the application object cast to App, so the cast throws
    // ClassCastException if the application class is anything else.
    val viewModel: HistoryViewModel = viewModel(
        factory = HistoryViewModelFactory(context.applicationContext as App)
    )

    // The Unit key runs this once each time the screen enters composition, not on recomposition,
    // so coming back from another screen does not reload by itself.
    LaunchedEffect(Unit) {
        viewModel.getHistoryList()
    }

    // The callback reloads only when the result code is RESULT_OK; backing out or cancelling
    // leaves the current list as it is.
    val activityLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.getHistoryList()
            }
        }
    Column(
        modifier = modifier
            .fillMaxSize()
    ) {
        Text(
            text = stringResource(R.string.History),
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 14.dp),
            color = black2,
            fontSize = 22.sp,
            fontFamily = FontFamily(myFont)
        )
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // This uses plain let rather than ?.let, so the block also runs when either dataList
            // or its data is null, and the null branch then draws nothing in the box.
            viewModel.dataList?.data.let {
                if (it == null) {
                } else {
                    if (it.isEmpty()) {
                        NoDataView()
                    } else {
                        // Only the non-empty list is wrapped, so the empty-state prompt cannot be
                        // pulled to refresh; the indicator follows viewModel.isRefreshing rather
                        // than any local state.
                        PullToRefreshBox(
                            isRefreshing = viewModel.isRefreshing,
                            onRefresh = {
                                viewModel.getHistoryList()
                            },
                            modifier = Modifier.fillMaxSize()
                        ) {
                            // ListView passes an empty string when a task has no full image URL,
                            // and this check turns such taps into no-ops.
                            ListView(it) { taskId, imageUrl ->
                                if (imageUrl.isNotEmpty()) {
                                    activityLauncher.launch(
                                        Intent(
                                            context,
                                            HistoryDetailActivity::class.java
                                        ).apply {
                                            // Extras are looked up by these exact string keys, so
                                            // renaming one changes what the receiving activity
                                            // finds.
                                            putExtra("taskId", taskId)
                                            putExtra("imageUrl", imageUrl)
                                        }
                                    )
                                }
                            }
                        }

                    }
                }
            }

        }
    }
}

/**
 * Empty-state prompt with an image, two lines of text and a button that opens the generator.
 */
@Composable
private fun NoDataView() {
    val context = LocalContext.current
    Column(
        modifier = Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.mipmap.icon_history_nodata),
            contentDescription = null
        )
        Text(
            text = stringResource(R.string.history_nodata),
            modifier = Modifier.padding(top = 20.dp),
            color = black2,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Text(
            text = stringResource(R.string.history_nodata2),
            modifier = Modifier.padding(top = 20.dp),
            color = black9,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        // navigationBarsPadding keeps the button clear of the system navigation bar, and
        // fillMaxWidth(0.6f) makes it 60% of the column width.
        ButtonView(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth(0.6f)
                .navigationBarsPadding(),
            enabled = true,
            showIcon = false,
            text = stringResource(R.string.Try_Now)
        ) {
            // This is a plain startActivity rather than the result launcher, so returning from the
            // generator does not refresh the history by itself.
            context.startActivity(Intent(context, GenerateActivity::class.java))
        }
    }
}

@Composable
private fun ListView(list: List<TaskBean.TaskDataBean>, onItemClick: (String, String) -> Unit) {
    val context = LocalContext.current
    // The App lookup is remembered so it is not repeated on every recomposition of the grid.
    val imagePathFile = remember {
        (context.applicationContext as App).imagePathFile
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Items are addressed only by index with no stable key, so each cell's state follows its
        // position if the list is reordered.
        items(list.size) { index ->
            if (list[index].task_status == "succeed") {
                // The key is the task id plus the small image URL, and the file-existence check
                // runs only when the request is rebuilt. If the thumbnail file is written later
                // while both keys stay the same, the cell keeps using the remote URL until the
                // keys change or the cell leaves composition.
                val imageRequest = remember(list[index].task_id, list[index].task_result?.small_image_url) {
                    // Prefer the locally stored thumbnail, fall back to the remote one
                    val imageFile = File(imagePathFile, list[index].task_id + "_small.jpg")
                    // The local name is the task id plus "_small.jpg", so task id abc maps to
                    // abc_small.jpg inside imagePathFile.
                    val dataUrl = if (imageFile.exists()) {
                        imageFile
                    } else {
                        list[index].task_result?.small_image_url
                    }
                    // size(300) limits decoding to a 300-pixel target. The placeholder shows while
                    // loading, and both the memory and disk caches are enabled so scrolling back
                    // does not refetch.
                    ImageRequest.Builder(context)
                        .data(dataUrl)
                        .crossfade(true)
                        .size(300)
                        .placeholder(R.mipmap.icon_image_loading)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .build()
                }
                
                // fillMaxSize combined with aspectRatio(1f) makes each cell a square as wide as
                // its grid column, and Crop fills that square.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(
                            onClick = {
                                onItemClick(
                                    list[index].task_id,
                                    list[index].task_result?.image_url ?: ""
                                )
                            },
                        ),
                    contentScale = ContentScale.Crop
                )

            } else {
                // Any status other than "succeeded" gets a square tile that cannot be clicked; the
                // status strings are compared exactly and are case-sensitive.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .aspectRatio(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // A dark layer at 80% alpha sits under the icon or spinner so either stays
                    // visible on the tile.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(black9.copy(alpha = 0.8f))
                            .blur(radius = 25.dp)
                    )
                    // Only "failed" shows the failure icon. Every other status that is not
                    // "succeeded", such as a pending one, falls through to the spinner.
                    if (list[index].task_status == "failed") {
                        Image(
                            painter = painterResource(R.mipmap.icon_task_fail),
                            contentDescription = null
                        )
                    } else {
                        CircularProgressIndicator(
                            modifier = Modifier.size(40.dp),
                            color = mainColor,
                            strokeWidth = 3.dp
                        )
                    }
                }
            }
        }
    }
}
