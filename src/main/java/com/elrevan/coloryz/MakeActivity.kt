/*
 * Runs one image-making task for the template passed in the intent and shows its progress and
 * result. On first composition it calls `MakeViewModel.make` and starts `loadProgress`, a ticker
 * driven only by time that counts up for about a minute; it does not read progress from the view
 * model. `viewModel.state` chooses what the stateless composables draw and what the action button
 * does: "succeed" opens the detail screen, "failed" retries, and any other state opens points
 * purchase. The image shown comes from `App.selectImageBitmap` on the shared `App` object. The
 * back, home and history exits all go through `checkFinish`, which keeps the user here while the
 * task is still in the "submit" state.
 */
package com.elrevan.coloryz

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.buttonEnd
import com.elrevan.coloryz.ui.theme.buttonStart
import com.elrevan.coloryz.ui.theme.f7
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.viewModel.MakeViewModel
import com.elrevan.coloryz.viewModel.MakeViewModelFactory
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The composables are member functions of the activity, so callbacks built in onCreate and in
 * PreView can call finish() directly.
 */
class MakeActivity : BaseComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val templateName = intent.getStringExtra("name").toString()
        // A missing extra gives 0, and that id is passed unchanged to `make` here and on every
        // retry.
        val templateId = intent.getIntExtra("templateId", 0)
        setContent {
            A_ColoryzTheme {
                val context = LocalContext.current
                val app = context.applicationContext as App
                // The factory lambda is remembered per `app`, so recomposition does not rebuild
                // it. `viewModels` stores the instance in the activity's ViewModelStore, so every
                // recomposition gets the same view model back.
                val viewModel: MakeViewModel by viewModels(
                    factoryProducer = remember(app) {
                        { MakeViewModelFactory(application = app) }
                    })
                val coroutineScope = rememberCoroutineScope()
                // Percentage shown in the "submit"/"processing" views. It is held with `remember`,
                // not `rememberSaveable`, so it starts again at 0 whenever the composition is
                // recreated.
                var progress by remember { mutableIntStateOf(0) }

                // Keyed on Unit, so it runs once each time this composition is created. The ticker
                // is launched in the remembered `coroutineScope` and not in the effect's own
                // scope, so that the retry path can cancel it with `cancelChildren()`.
                LaunchedEffect(Unit) {
                    viewModel.make(templateId)
                    coroutineScope.launch {
                        loadProgress { progress = it }
                    }
                }

                // Each callback is remembered with its captured objects as keys, which keeps the
                // lambda the same across recompositions.
                val onBack = remember(context, viewModel) {
                    {
                        if (checkFinish(context, viewModel)) finish()
                    }
                }

                // The home request is recorded on the shared `App` object before this activity
                // closes, and only when `checkFinish` allows leaving.
                val onBackToHome = remember(context, viewModel, app) {
                    {
                        if (checkFinish(context, viewModel)) {
                            app.toHome = true
                            finish()
                        }
                    }
                }

                // 点击历史记录
                val onHistory = remember(context, viewModel, app) {
                    {
                        if (checkFinish(context, viewModel)) {
                            app.toHistory = true
                            finish()
                        }
                    }
                }

                // The action depends on `viewModel.state` at tap time, not at the time the lambda
                // was remembered, because the lambda reads the state each time it runs.
                val onAction = remember(context, viewModel, app, templateId) {
                    {
                        when (viewModel.state) {
                            "succeed" -> {
                                // Hands the result to `HistoryDetailActivity` by task id and image
                                // URL, then finishes so that back from the detail screen does not
                                // return to this finished task.
                                val intent =
                                    Intent(context, HistoryDetailActivity::class.java)
                                intent.putExtra("taskId", viewModel.taskId)
                                intent.putExtra("imageUrl", viewModel.imageUrl)
                                context.startActivity(intent)
                                finish()
                            }

                            "failed" -> {
                                // A retry needs the picked bitmap still held on `App`. If it is
                                // null, tapping "Try Again" does nothing.
                                if (app.selectImageBitmap != null) {
                                    viewModel.make(templateId)
                                    // The retried task gets a fresh progress ticker.
                                    coroutineScope.coroutineContext.cancelChildren()
                                    // Progress is not reset to 0 before this. The new ticker's
                                    // first write replaces it: 1/60*100 = 1.67, which truncates to
                                    // 1.
                                    coroutineScope.launch { loadProgress { progress = it } }
                                }
                            }

                            else -> {
                                // This branch covers "submit", "processing" and any state not
                                // listed above. It opens the points screen without finishing, so
                                // the user comes back to this task afterward.
                                context.startActivity(Intent(context, PointsPayActivity::class.java))
                            }
                        }
                    }
                }

                ProductionResultScreen(
                    state = viewModel.state,
                    templateName = templateName,
                    bitmap = app.selectImageBitmap,
                    progress = progress,
                    onBack = onBack,
                    onBackToHome = onBackToHome,
                    onHistory = onHistory,
                    onAction = onAction
                )
            }
        }

    }

    /**
     * Only the exact state "submit" blocks leaving and shows a long toast. "processing",
     * "succeed", "failed" and any other value return true, and the caller then finishes.
     */
    private fun checkFinish(context: Context, viewModel: MakeViewModel): Boolean {
        if (viewModel.state == "submit") {
            Toast.makeText(
                context, getString(R.string.Submitting_message), Toast.LENGTH_LONG
            ).show()
            return false
        }
        return true
    }


    /**
     * Stateless layout that draws only from its parameters. The defaults, such as progress 47,
     * apply only when a caller leaves an argument out. A rounded white card holds the image,
     * status and action button, and the two quick-action buttons sit below the card.
     */
    @Composable
    fun ProductionResultScreen(
        state: String = "",
        templateName: String = "",
        bitmap: Bitmap? = null,
        progress: Int = 47,
        onBack: () -> Unit = {},
        onBackToHome: () -> Unit = {},
        onHistory: () -> Unit = {},
        onAction: () -> Unit = {}
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .statusBarsPadding(),
                    contentAlignment = Alignment.TopStart
                ) {
                    IconButton(
                        onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)
                    ) { Icon(Icons.Default.ArrowBack, contentDescription = null) }
                }
            },
            containerColor = Color(0xFFF9F9F9)
        ) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // `weight(1f)` gives the card whatever height remains after the spacers and the
                // bottom buttons. On short screens the card shrinks, not the buttons.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .weight(1f)
                        .clip(RoundedCornerShape(18.dp))
                        .background(white),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(20.dp))
                    ProductionImageCard(bitmap = bitmap, templateName = templateName, state = state)
                    Spacer(modifier = Modifier.height(30.dp))
                    StatusSection(state = state, progress = progress)
                    Spacer(modifier = Modifier.height(30.dp))
                    ActionButton(state = state, onClick = onAction)
                    Spacer(modifier = Modifier.height(20.dp))
                }


                Spacer(modifier = Modifier.height(20.dp))
                BottomQuickActions(onHome = onBackToHome, onHistory = onHistory)
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }


    /**
     * The card is half the width and has aspectRatio 0.75 (width/height), so a 180dp-wide card is
     * 240dp tall.
     */
    @Composable
    fun ProductionImageCard(bitmap: Bitmap?, templateName: String, state: String) {
        val context = LocalContext.current
        Box(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White), contentAlignment = Alignment.Center
        ) {
            // The selected Bitmap itself is Coil's data. The placeholder mipmap shows until Coil
            // finishes producing the image.
            val imageRequest = ImageRequest.Builder(context).data(bitmap).crossfade(true)
                .placeholder(R.mipmap.icon_image_loading).diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED).build()
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .then(if (state == "failed") Modifier.blur(15.dp) else Modifier),
                contentScale = ContentScale.Crop
            )

            // The red circle with a close icon is drawn after the image, so it sits on top,
            // centered by the Box alignment.
            if (state == "failed") {
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .background(Color(0xFFFF5252), CircleShape), contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }

    @Composable
    fun StatusSection(state: String, progress: Int) {
        Column(
            modifier = Modifier.padding(horizontal = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The `when` has no else branch, so an unknown state leaves this column empty.
            when (state) {
                "succeed" -> {
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(Color(0xFF4CAF50), CircleShape)
                            .border(3.dp, Color.White, CircleShape),
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.Check, contentDescription = null, tint = Color.White) }

                    Spacer(modifier = Modifier.height(32.dp))
                    Text(
                        text = stringResource(id = R.string.make_success_message),
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                }

                "failed" -> {
                    Text(
                        text = stringResource(id = R.string.make_error_title),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(id = R.string.make_error_message),
                        color = Color.Gray,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }

                "submit", "processing" -> {
                    Text(
                        text = "$progress%",
                        fontSize = 50.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = stringResource(id = R.string.make_loading_message),
                        color = black9,
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.height(15.dp))
                    val gradient =
                        Brush.horizontalGradient(
                            colors = listOf(buttonStart, buttonEnd)
                        )
                    // The target is the percentage as a fraction, so 50 becomes 0.5f. Each new
                    // tick animates from the previous value, which smooths the one-second steps.
                    val animatedProgress by animateFloatAsState(
                        targetValue = progress / 100f,
                        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
                        label = "progress"
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .clip(CircleShape)
                            .background(f7)
                    ) {
                        // The inner bar's width fraction is the animated value, so 0.5f fills half
                        // of the grey track drawn by the outer Box.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(animatedProgress)
                                .background(gradient, CircleShape)
                        )
                    }

                }
            }
        }
    }

    @Composable
    fun ActionButton(state: String, onClick: () -> Unit) {
        val shape = RoundedCornerShape(30.dp)
        // The label branches line up with the ones in onAction: "View Now" opens details, "Try
        // Again" retries, and "Buy Points" (also shown for unknown states) opens the points
        // screen.
        val text = when (state) {
            "succeed" -> stringResource(id = R.string.View_Now)
            "failed" -> stringResource(id = R.string.Try_Again)
            else -> stringResource(id = R.string.Buy_Points)
        }
        // The container color is transparent, so the gradient painted by the background modifier
        // shows through. Zero content padding keeps the row centered in the 58dp height.
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .height(58.dp)
                .background(
                    brush = Brush.horizontalGradient(listOf(buttonStart, buttonEnd)),
                    shape = shape
                ),
            contentPadding = PaddingValues(0.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The points icon appears only for "submit" and "processing". Any other unknown
                // state still shows the "Buy Points" label, but without the icon.
                if (state == "submit" || state == "processing") {
                    Icon(
                        painter = painterResource(id = R.mipmap.icon_point),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(
                    text = text, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold
                )
            }
        }
    }


    /**
     * Both buttons have weight 1f with 12dp between them, so they split the width equally whatever
     * their label lengths.
     */
    @Composable
    fun BottomQuickActions(onHome: () -> Unit, onHistory: () -> Unit) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            BottomSmallButton(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.Back_to_Home),
                iconRes = R.mipmap.icon_make_home,
                onClick = onHome
            )
            BottomSmallButton(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.History),
                iconRes = R.mipmap.icon_make_history,
                onClick = onHistory
            )
        }
    }

    /**
     * Passing onClick to Surface makes the whole 80dp tile the touch target, not just the icon or
     * the text.
     */
    @Composable
    fun BottomSmallButton(
        modifier: Modifier,
        text: String,
        iconRes: Int,
        onClick: () -> Unit
    ) {
        Surface(
            onClick = onClick,
            modifier = modifier.height(80.dp),
            shape = RoundedCornerShape(12.dp),
            color = Color.White
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(text = text, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }
    }


    /**
     * Shows a sample "failed" screen using a bundled bitmap at 30% progress. Back finishes the
     * activity, history and action do nothing, and home falls back to the screen's empty default.
     */
    @Composable
    fun PreView() {
        val context = LocalContext.current
        val bitmap =
            BitmapFactory.decodeResource(context.resources, R.mipmap.q)

        val onBack = remember(this) {
            {
                finish()
            }
        }
        val onHistory = remember {
            {

            }
        }
        val onAction = remember {
            {

            }
        }
        ProductionResultScreen(
            state = "failed",
            bitmap = bitmap,
            progress = 30,
            onBack = onBack,
            onHistory = onHistory,
            onAction = onAction
        )
    }

    /**
     * Writes (i/60*100) truncated to Int for i from 1 to 59, one value per second, with the first
     * write immediate. For example, i=30 gives 50 and i=59 gives 98.33, which becomes 98. The bar
     * therefore never reaches 100 by itself and stays at 98 after about 59 s. Cancellation takes
     * effect at each `delay`.
     */
    suspend fun loadProgress(updateProgress: (Int) -> Unit) {
        for (i in 1..59) {
            updateProgress((i.toFloat() / 60 * 100).toInt())
            delay(1000)
        }
    }
}
