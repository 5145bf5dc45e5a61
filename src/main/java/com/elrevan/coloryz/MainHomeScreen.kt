/*
 * Builds the home tab in Jetpack Compose. A header shows the app name and, while the user is not
 * VIP, a gradient PRO chip that opens PayActivity. Below it, a lazy list starts with a video
 * banner card that opens GenerateActivity, then shows one row per entry of homeViewModel.dataList,
 * or an error text when that list is empty. HomeList draws a category title, a More action and a
 * horizontal strip of BigImageView thumbnails. BigImageView loads a template preview from a local
 * file when one exists, otherwise from the preview or cover URL, through a Coil loader that can
 * decode animated images.
 */
package com.elrevan.coloryz

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import com.elrevan.coloryz.bean.CategoryBean
import com.elrevan.coloryz.bean.TjTemplateBean
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.buttonEnd
import com.elrevan.coloryz.ui.theme.buttonStart
import com.elrevan.coloryz.ui.theme.myFont
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.viewModel.HomeViewModel
import com.elrevan.coloryz.viewModel.MineViewModel
import java.io.File

/**
 * 首页
 */
@Composable
fun MainHomeScreen(
    modifier: Modifier = Modifier,
    exoPlayer: ExoPlayer,
    homeViewModel: HomeViewModel,
    mineViewModel: MineViewModel
) {
    val context = LocalContext.current
    // The cast requires the application class to be App; a different Application subclass throws
    // ClassCastException here. The app instance is passed down so each row can reach app-level
    // state.
    val app = context.applicationContext as App
    // 使用 remember 包裹屏幕尺寸计算，避免重复计算
    val itemWidth = remember { Utils.getScreenWidthDp(context) / 4 }
    // itemWidth above is a quarter of the screen width in dp, so a 400 dp screen gives 100. It is
    // computed once when this composable enters composition and is shared by every category row.
    Column(
        modifier = modifier.fillMaxSize()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, top = 14.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.app_name),
                color = black2,
                fontSize = 22.sp,
                fontFamily = FontFamily(myFont)
            )
            // The PRO chip appears only while mineViewModel.isVip is false.
            if (!mineViewModel.isVip) {
                // Modifier order matters here: clip comes before background so the gradient gets
                // rounded corners, and clickable comes before padding so the padded area also
                // takes taps.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(size = 30.dp))
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    buttonStart,
                                    buttonEnd
                                )
                            )
                        )
                        .clickable {
                            PayActivity.launchActivity(context)
                        }
                        .padding(horizontal = 10.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.mipmap.icon_home_vip),
                        contentDescription = "",
                        tint = white
                    )
                    Text(
                        text = stringResource(R.string.PRO),
                        color = white,
                        fontSize = 16.sp,
                        modifier = Modifier.padding(start = 2.dp, top = 2.dp),
                        fontFamily = FontFamily(myFont)
                    )
                }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth(), contentAlignment = Alignment.Center
        ) {
            LazyColumn(modifier = Modifier.padding(top = 0.dp)) {
                item {
                    // The whole banner card is the tap target and launches GenerateActivity with a
                    // plain explicit Intent built from the composition context.
                    Card(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .clickable {
                                context.startActivity(
                                    Intent(
                                        context,
                                        GenerateActivity::class.java
                                    )
                                )
                            },
                        shape = RoundedCornerShape(size = 16.dp),
                    ) {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // The factory runs only when the PlayerView is created. Because update
                            // is empty, a different exoPlayer passed on a later recomposition is
                            // never attached to the existing view. This screen only attaches the
                            // player; it does not prepare, play or release it.
                            AndroidView(
                                factory = { ctx ->
                                    PlayerView(ctx).apply {
                                        player = exoPlayer
                                        // Hiding the controller keeps the banner a silent preview,
                                        // so taps reach the card's clickable instead of showing
                                        // playback controls.
                                        useController = false
                                        // The transparent shutter and background let the card show
                                        // through before the first video frame is rendered.
                                        setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                                        // FIXED_WIDTH keeps the video at full width and derives
                                        // its height from the video's own aspect ratio. The
                                        // aspectRatio(2.3f) box below fixes the slot itself, for
                                        // example 345 dp wide by 150 dp tall.
                                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                                        setBackgroundColor(android.graphics.Color.TRANSPARENT)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(2.3f),
                                update = { view ->
                                }
                            )
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(white)
                                    .padding(
                                        horizontal = 16.dp,
                                        vertical = 14.dp
                                    ),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column {
                                    Text(
                                        text = stringResource(R.string.AI_Coloring_Page),
                                        color = black2,
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Text(
                                        text = stringResource(R.string.AI_Coloring_Page_des),
                                        color = black9,
                                        fontSize = 13.sp,
                                        lineHeight = 15.sp,
                                        modifier = Modifier.padding(top = 8.dp)
                                    )
                                }
                                // "Try" is styled as a button but has no click handler of its own;
                                // a tap on it is handled by the card's clickable.
                                Text(
                                    text = stringResource(R.string.Try),
                                    color = white,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(30.dp))
                                        .background(black)
                                        .padding(horizontal = 27.dp, vertical = 10.dp)
                                )
                            }
                        }
                    }
                }
                // Rows are keyed by item.name, so names must be unique within dataList; LazyColumn
                // rejects duplicate keys at runtime. Each row receives the whole list plus its
                // index rather than the item itself.
                if (homeViewModel.dataList.isNotEmpty()) {
                    itemsIndexed(
                        homeViewModel.dataList,
                        key = { _, item -> item.name }
                    ) { index, _ ->
                        MainHomeScreenItemContent(homeViewModel.dataList, itemWidth, app, context, index)
                    }
                } else {
                    // An empty dataList shows a single error item in place of the category rows,
                    // while the banner item above still shows.
                    item { CreateErrorTxt() }
                }
            }
        }
    }
}

/**
 * HomeList shows one category: its title, a More action that calls onMoreClick, and a horizontal
 * strip of templates. onItemClick receives the position within bean.templates, not the template
 * id.
 */
@Composable
fun HomeList(
    bean: CategoryBean,
    itemWidth: Int,
    onMoreClick: () -> Unit,
    onItemClick: (Int) -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = 16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Category names go through Utils.convertUnicodeLikeJson before display, while
            // template names in BigImageView are shown as stored.
            Text(
                text = Utils.convertUnicodeLikeJson(bean.name),
                color = black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Row(
                modifier = Modifier
                    .clickable {
                        onMoreClick.invoke()
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.More),
                    color = black9,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Image(
                    painterResource(R.mipmap.icon_more_youjiantou),
                    contentDescription = ""
                )
            }
        }
        LazyRow(
            modifier = Modifier.padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are keyed by id, so ids must be unique within one category's template list.
            itemsIndexed(
                bean.templates,
                key = { _, item -> item.id }
            ) { index, item ->
                BigImageView(item, itemWidth = itemWidth) {
                    onItemClick.invoke(index)
                }
            }
        }
    }
}

/**
 * BigImageView draws a 3:4 thumbnail with the template name over a dark bottom band. An itemWidth
 * of 0, the default, makes it fill the available width instead of using a fixed width.
 */
@Composable
fun BigImageView(item: TjTemplateBean, itemWidth: Int = 0, onClick: () -> Unit = {}) {
    val context = LocalContext.current
    // 使用 remember 缓存文件对象，避免重复创建
    val file = remember { (context.applicationContext as App).imagePathFile }
    // 使用 remember 缓存 ImageLoader，避免重复创建
    val imageLoader = remember {
        // Each BigImageView builds and remembers its own ImageLoader. On API 28 and above,
        // ImageDecoderDecoder lets the platform decode animated images; below that, GifDecoder
        // handles GIFs.
        ImageLoader.Builder(context)
            .components {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }
    // 使用 remember 和 key 缓存 ImageRequest，当 item 相关的关键属性改变时才重新创建
    val imageRequest = remember(item.template_id, item.preview_webp_url, item.cover_url) {
        // The cached file name depends on template_id and on whether a preview URL exists. The
        // same template can therefore map to a different file if preview_webp_url later becomes
        // empty.
        val imageFile = File(
            file,
            Utils.getImageFileName(item.template_id, item.preview_webp_url.isNotEmpty())
        )
        // The file check runs only when one of the remember keys changes. A preview saved to disk
        // after this request was built is not picked up until then, so the URL stays in use.
        val imageData = if (imageFile.exists()) {
            imageFile
        } else {
            if (item.preview_webp_url.isNotEmpty()) {
                item.preview_webp_url
            } else {
                item.cover_url
            }
        }
        // size(300) limits decoding to about 300 pixels. The placeholder shows while loading, and
        // both memory and disk caching are enabled.
        ImageRequest.Builder(context)
            .data(imageData)
            .crossfade(true)
            .size(300) // 限制图片尺寸
            .placeholder(R.mipmap.icon_image_loading)
            .diskCachePolicy(coil.request.CachePolicy.ENABLED)
            .memoryCachePolicy(coil.request.CachePolicy.ENABLED)
            .build()
    }
    // 使用 remember 缓存 width modifier，避免重复计算
    val widthModifier = remember(itemWidth) {
        // For example, itemWidth 98 gives a box 98 dp wide, and the 3:4 ratio below makes it about
        // 130.7 dp tall.
        if (itemWidth == 0) Modifier.fillMaxWidth() else Modifier.width(itemWidth.dp)
    }
    // clip comes before clickable, so the ripple and the touch area follow the rounded corners.
    Box(
        modifier = widthModifier
            .aspectRatio(3f / 4f)
            .clip(RoundedCornerShape(size = 12.dp))
            .clickable {
                onClick.invoke()
            },
        contentAlignment = Alignment.TopStart
    ) {
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The 26 dp label band is pinned to the bottom edge of the thumbnail, drawn over the
        // image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(26.dp)
                .align(Alignment.BottomCenter), contentAlignment = Alignment.TopStart
        ) {
            // The gradient runs from transparent to solid black, so the white label stays readable
            // over bright images.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                black.copy(alpha = 0f),
                                black.copy(alpha = 0.5f),
                                black
                            )
                        )
                    )
            )
            // fillMaxSize gives the text the full band width, which is what lets TextAlign.Center
            // center the name horizontally.
            Text(
                text = item.name,
                color = white,
                fontSize = 12.sp,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 2.dp),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}


/**
 * The preview wraps nothing in the theme, so it renders empty and shows none of the home screen.
 */
@Composable
@Preview
fun HomePreView() {
    A_ColoryzTheme {
    }
}
