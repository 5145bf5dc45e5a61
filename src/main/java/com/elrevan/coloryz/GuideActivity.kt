/*
 * Shows a three-page onboarding pager that ends in a looping video page and then hands off to
 * either the main screen or the purchase screen. The activity composes a pager over a fixed list
 * of page entries, and one shared ExoPlayer is created and remembered during composition. Reaching
 * the last page starts the player and requests a rating prompt. The bottom button advances one
 * page at a time until the last, where skip() routes on VIP status and closes the activity. The
 * player is released when the composition is disposed.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.utils.RateUsUtil
import com.elrevan.coloryz.views.ButtonView
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.Storage
import kotlinx.coroutines.launch

/**
 * 引导页
 */
class GuideActivity : BaseComposeActivity() {

    /**
     * Each entry holds an image, a title, a description and a tip image. The last entry's image is
     * 0 because only VideoView renders it, and VideoView never reads the image field.
     */
    private val dataList = listOf(
        GuideData(
            R.mipmap.image_guide_image1,
            R.string.guide_title1,
            R.string.guide_des1,
            R.mipmap.image_guide_tips1
        ),
        GuideData(
            R.mipmap.image_guide_image2,
            R.string.guide_title2,
            R.string.guide_des2,
            R.mipmap.image_guide_tips2
        ),
        GuideData(
            0,
            R.string.guide_title3,
            R.string.guide_des3,
            R.mipmap.image_guide_tips3
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Writes true under "showGuide" as soon as the activity is created, before the user has
        // seen or finished any page.
        Storage.saveBoolean(this, "showGuide", true)
        setContent {
            A_ColoryzTheme {
                val context = LocalContext.current
                val scope = rememberCoroutineScope()
                // Registered as disabled, so it does not intercept back presses and system back
                // behaves as usual.
                BackHandler(false) {

                }
                // The page count is read from dataList, so with three entries the pages are 0, 1
                // and 2, and the last index is 2.
                val state = rememberPagerState(pageCount = { dataList.size })
                // The player is remembered so recompositions reuse it. Looping repeats the clip,
                // the raw resource is addressed through an android.resource URI built from the
                // package name and resource id, and prepare() loads it without starting playback.
                val player = remember {
                    ExoPlayer.Builder(context).build().apply {
                        repeatMode = Player.REPEAT_MODE_ALL
                        setMediaItem(
                            MediaItem.fromUri(
                                Uri.parse("android.resource://" + context.packageName + "/" + R.raw.guide_video)
                            )
                        )
                        prepare()
                    }
                }
                // Keyed on Unit, so the dispose block runs only when this content leaves
                // composition, which frees the player's decoder and resources.
                DisposableEffect(Unit) {
                    onDispose {
                        player.release()
                    }
                }

                // Reruns whenever the settled page changes. Each time the pager settles on index
                // 2, playback starts and the rating flow is triggered again, so swiping back and
                // returning repeats both.
                LaunchedEffect(state.settledPage) {
                    if (state.settledPage == dataList.size - 1) {
                        player.play()
                        RateUsUtil.showInAppReviewOrStore(this@GuideActivity)
                    }
                }
                Column(
                    Modifier
                        .fillMaxSize()
                        .background(white)
                        .navigationBarsPadding()
                ) {
                    Box(Modifier.weight(1f)) {

                        // The three stops are evenly spaced at 0, 0.5 and 1, so the upper half is
                        // solid pink and the lower half fades to white behind the pages.
                        Box(
                            Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0xFFFFEBF8),
                                            Color(0xFFFFEBF8),
                                            white
                                        )
                                    )
                                )
                        )

                        // Setting beyondViewportPageCount to the full list size keeps every page
                        // composed, so the video page and its PlayerView exist before the user
                        // reaches them.
                        HorizontalPager(
                            state = state,
                            modifier = Modifier.fillMaxSize(),
                            beyondViewportPageCount = dataList.size
                        ) {
                            // the last page plays the guide video
                            if (it == dataList.size - 1) {
                                VideoView(player, dataList[it])
                            } else {
                                PageView(dataList[it])
                            }
                        }
                    }
                    // The click uses currentPage rather than settledPage. From page 0 it animates
                    // to 1, from 1 to 2, and on page 2 the condition 2 < 2 fails, so skip() runs.
                    ButtonView(
                        Modifier.navigationBarsPadding(),
                        true,
                        false,
                        text = stringResource(R.string.Continue),
                        onClick = {
                            if (state.currentPage < dataList.size - 1) {
                                scope.launch {
                                    state.animateScrollToPage(state.currentPage + 1)
                                }
                            } else {
                                skip()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Sends VIP users to MainActivity and everyone else to PayActivity, then finishes in both
     * cases so back cannot return to the guide.
     */
    private fun skip() {
        if (GooglePlayDataUtil.isVip(this)) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            PayActivity.launchActivity(this, true)
        }
        finish()
    }

    @Composable
    fun PageView(data: GuideData) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom
        ) {
            Image(
                painter = painterResource(data.image),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            PageTextView(data)
        }
    }

    @Composable
    fun VideoView(exoPlayer: ExoPlayer, data: GuideData) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Clipping keeps the video surface from drawing outside the box.
            Box(
                Modifier.clipToBounds(),
                contentAlignment = Alignment.Center
            ) {
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            player = exoPlayer
                            // Hiding the controller keeps playback controls off screen. The
                            // transparent shutter and background let the gradient show through
                            // before the first frame renders. Fixed-width resize keeps the full
                            // width and derives the height from the video's aspect ratio.
                            useController = false
                            setShutterBackgroundColor(android.graphics.Color.TRANSPARENT)
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
                            setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    update = { view ->
                    }
                )
            }
            PageTextView(data)
        }
    }

    @Composable
    fun PageTextView(data: GuideData) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(data.title),
                modifier = Modifier.padding(top = 30.dp),
                color = black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            // Centered text with a 22sp line height over 14sp text leaves 8sp of spacing per line
            // for multi-line descriptions.
            Text(
                text = stringResource(data.des),
                modifier = Modifier.padding(top = 10.dp),
                color = Color(0xFF686B72),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp
            )
            Image(
                painter = painterResource(data.tipImage),
                contentDescription = "",
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
    }

    @Composable
    @Preview
    fun PreView(){

    }
}
