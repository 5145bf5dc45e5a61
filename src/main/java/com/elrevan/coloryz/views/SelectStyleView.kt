/*
 * Renders a white, rounded style picker card with a title row, a horizontal row of category chips,
 * and the current category's templates. The templates show either as a horizontal strip or as a
 * two-column grid. All selection state is read from and written to GenerateViewModel: chips
 * compare against getCurrentCategoryName and call updateCurrentCategoryName, while template tiles
 * compare against currentTemplateBean's id and call updateCurrentTemplateInfo. showSeeAll switches
 * on the "See All" link and the strip layout together; when it is false, the grid is used instead.
 */
package com.elrevan.coloryz.views

import android.content.Context
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.elrevan.coloryz.App
import com.elrevan.coloryz.R
import com.elrevan.coloryz.bean.StyleTemplateBean
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.f7
import com.elrevan.coloryz.ui.theme.red
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.viewModel.GenerateViewModel
import java.io.File

/**
 * The card is clipped to 16dp corners before its white background is drawn, so the background
 * takes the rounded shape; the vertical padding comes after, so it sits inside the background.
 */
@Composable
fun SelectStyleView(
    modifier: Modifier = Modifier,
    viewModel: GenerateViewModel,
    showSeeAll: Boolean = true,
    onSeeAllClick: () -> Unit = {},
) {
    val context: Context = LocalContext.current
    // Remembered without keys, so the lookup runs once per composition of this view; it requires
    // the application context to be an App instance, otherwise the cast throws.
    val imagePathFile: File = remember { (context.applicationContext as App).imagePathFile }
    // Integer division of the screen width in dp, e.g. 360 gives 90 and 411 gives 102; the same
    // fixed tile width is passed to both the strip and the grid layouts.
    val itemWidth: Int = remember { Utils.getScreenWidthDp(context) / 4 }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(white)
            .padding(vertical = 16.dp),
    ) {
        // 标题
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                modifier = Modifier,
                text = stringResource(R.string.Select_Style),
                color = black2,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The same flag also picks the strip layout further down, so hiding the link always
            // switches the list to the grid.
            if (showSeeAll) {
                Row(
                    modifier = Modifier
                        .clickable { onSeeAllClick() },
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        modifier = Modifier,
                        text = stringResource(R.string.See_All),
                        color = black9,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Image(
                        modifier = Modifier,
                        painter = painterResource(R.mipmap.icon_more_youjiantou),
                        contentDescription = null,
                    )
                }
            }
        }
        // 分类风格
        LazyRow(
            modifier = Modifier
                .padding(top = 16.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each chip is keyed by its own name, so category names must be unique, since the lazy
            // list rejects duplicate keys. The selected chip gets a 2dp black border, and its
            // click is disabled, so tapping the current category never calls
            // updateCurrentCategoryName again.
            items(
                viewModel.getCategoryNameList(),
                key = { it },
            ) { categoryName ->
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(30.dp))
                        .background(f7)
                        .border(
                            width = if (viewModel.getCurrentCategoryName() == categoryName) 2.dp else 0.dp,
                            color = if (viewModel.getCurrentCategoryName() == categoryName) black else Color.Transparent,
                            shape = RoundedCornerShape(30.dp),
                        )
                        .clickable(
                            enabled = viewModel.getCurrentCategoryName() != categoryName,
                            onClick = { viewModel.updateCurrentCategoryName(categoryName) },
                        )
                        .padding(start = 10.dp, end = 10.dp, top = 5.dp, bottom = 5.dp),
                    verticalAlignment = Alignment.CenterVertically,

                    ) {
                    // Icon tint and text colour use the same selected test as the border: black
                    // when selected, black9 otherwise.
                    Icon(
                        modifier = Modifier,
                        painter = painterResource(R.mipmap.icon_point_black),
                        contentDescription = null,
                        tint = if (viewModel.getCurrentCategoryName() == categoryName) black else black9,
                    )
                    Text(
                        modifier = Modifier,
                        text = categoryName,
                        color = if (viewModel.getCurrentCategoryName() == categoryName) black else black9,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        // true gives a horizontal strip beside the "See All" link; false gives a two-column grid
        // whose 100dp bottom padding leaves space below the last row.
        if (showSeeAll) {
            // 分类风格
            LazyRow(
                modifier = Modifier
                    .padding(top = 16.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tiles are keyed by item.id, so ids must be unique within the current category's
                // list; both layouts render the same SelectStyleImageItem.
                items(
                    viewModel.getCurrentDataList(),
                    key = { it.id },
                ) { item ->
                    SelectStyleImageItem(viewModel, context, imagePathFile, item, itemWidth)
                }
            }
        } else {
            // 分类风格
            LazyVerticalGrid(
                modifier = Modifier
                    .padding(top = 16.dp),
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    end = 16.dp,
                    top = 16.dp,
                    bottom = 100.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(11.dp),
                horizontalArrangement = Arrangement.spacedBy(11.dp),
            ) {
                // The index is ignored and only the id serves as the key, matching the strip's
                // keying so each template keeps the same key in either layout.
                itemsIndexed(
                    viewModel.getCurrentDataList(),
                    key = { _: Int, item: StyleTemplateBean -> item.id },
                ) { _: Int, item: StyleTemplateBean ->
                    SelectStyleImageItem(viewModel, context, imagePathFile, item, itemWidth)
                }
            }
        }
    }
}

/**
 * Draws one template tile as a 3:4 cropped image above its centred name; the tile matching the
 * view model's current template gets a red border and red text, and its click is disabled.
 */
@Composable
fun SelectStyleImageItem(
    viewModel: GenerateViewModel,
    context: Context,
    imagePathFile: File,
    item: StyleTemplateBean,
    itemWidth: Int,
) {
    // Each tile remembers its own loader. On API 28 and above it decodes animated images with
    // ImageDecoderDecoder; below that it falls back to GifDecoder.
    val imageLoader: ImageLoader = remember {
        ImageLoader.Builder(context)
            .components {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) add(ImageDecoderDecoder.Factory()) else add(GifDecoder.Factory())
            }
            .build()
    }
    // 如果本地有预览图,就用本地预览图显示,如果没有本地预览图就用线上预览图显示,如果连线上预览图都没有,则用非预览图
    val imageRequest = remember(item.id, item.preview_webp_url, item.cover_url) {
        // The local file name depends on both the id and whether a preview URL exists, so the same
        // id can map to two different file names.
        val imageInfo = File(
            imagePathFile,
            Utils.getImageFileName(item.id, item.preview_webp_url.isNotEmpty()),
        )
        // Priority order: if the local file exists, the File itself is loaded. Otherwise an empty
        // preview URL falls back to cover_url, and a non-empty one is used as is. For example,
        // with no file and preview "" the tile shows cover_url. File existence is not a remember
        // key, so a file that appears later is only picked up when the id, a URL or the tile's
        // composition changes.
        val showImage: Any = when {
            imageInfo.exists() -> imageInfo
            item.preview_webp_url.isEmpty() -> item.cover_url
            else -> item.preview_webp_url
        }
        // Decoding is bounded to 300x300, and the loading placeholder shows until the image
        // arrives; disk and memory caching are both enabled for URL and file sources alike.
        ImageRequest.Builder(context)
            .data(showImage)
            .crossfade(true)
            .size(300, 300)
            .placeholder(R.mipmap.icon_image_loading)
            .diskCachePolicy(CachePolicy.ENABLED)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build()
    }
    Column(
        modifier = Modifier.width(itemWidth.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // When currentTemplateBean is null, no tile counts as current, so every tile stays
        // clickable.
        val isCurrent = viewModel.currentTemplateBean?.id == item.id
        // The image is clipped before the border is drawn so the border follows the 8dp rounded
        // corners; a tap stores this item as the current template through the view model.
        AsyncImage(
            model = imageRequest,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3 / 4f)
                .clip(RoundedCornerShape(8.dp))
                .border(
                    width = if (isCurrent) 2.dp else 0.dp,
                    color = if (isCurrent) red else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                )
                .clickable(
                    enabled = !isCurrent,
                    onClick = { viewModel.updateCurrentTemplateInfo(item) },
                ),
            contentScale = ContentScale.Crop,
        )
        // The name fills the tile width and is centred under the image, turning red together with
        // the border when the tile is current.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 5.dp),
            text = item.name,
            color = if (isCurrent) red else black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )
    }
}
