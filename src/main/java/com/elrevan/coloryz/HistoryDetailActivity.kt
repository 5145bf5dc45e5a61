/*
 * Shows one history item's image full screen and lets the user save it to the gallery, report it
 * or delete it. onCreate reads an image URL and a task id from the launching intent and passes
 * them to ContentView. ContentView derives a local file in the app's image folder from the task
 * id, starts a background download when that file is missing, and loads the picture from the file
 * when present, otherwise from the URL. Report and delete both call the view model's
 * deleteHistory, and once its deleteState becomes true an effect sets RESULT_OK and finishes the
 * activity.
 */
package com.elrevan.coloryz

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.elrevan.coloryz.dialog.LoadingComposeDialog
import com.elrevan.coloryz.dialog.ReportSheet
import com.elrevan.coloryz.http.download.DownloadUtil
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.mainColor
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.viewModel.HistoryViewModel
import com.elrevan.coloryz.viewModel.HistoryViewModelFactory
import com.elrevan.coloryz.views.ButtonView
import java.io.File

class HistoryDetailActivity : BaseComposeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null for an absent extra, and toString() on a null String? gives
        // the text "null", so both values are always non-null strings and a missing extra travels
        // on as that literal text instead of failing here.
        val imageUrl = intent.getStringExtra("imageUrl").toString()
        val taskId = intent.getStringExtra("taskId").toString()
        setContent {
            A_ColoryzTheme {
                ContentView(imageUrl, taskId)
            }
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun ContentView(
        imageUrl: String,
        taskId: String,
    ) {
        val mContext = LocalContext.current
        val app = (mContext.applicationContext as App)
        // The viewModels delegate is backed by the activity's ViewModelStore, so every
        // recomposition that runs this line gets the same HistoryViewModel instance, built once by
        // the factory from the App object.
        val historyViewModel: HistoryViewModel by viewModels {
            HistoryViewModelFactory(app)
        }
        // This one path is shared by the startup download, the save button and the image request,
        // so all three agree on where the image is stored.
        val file = File(app.imagePathFile, Utils.getTaskFileName(taskId, true))
        val deleteState = historyViewModel.deleteState
        // The effect restarts whenever the deleteState value read just above differs from the
        // previous composition; it then rechecks the property and closes the screen with RESULT_OK
        // only when it is true.
        LaunchedEffect(deleteState) {
            if (historyViewModel.deleteState) {
                setResult(RESULT_OK)
                finish()
            }
        }
        // Keyed on Unit, so it runs once when ContentView enters composition. The null listener
        // makes this a background download with no loading dialog and no callback.
        LaunchedEffect(Unit) {
            if (!file.exists()) {
                DownloadUtil.startDownload(application, imageUrl, file.absolutePath, null)
            }
        }
        // Visibility follows the view model's loading flag, which only the save button's download
        // path turns on and off.
        LoadingComposeDialog(historyViewModel.showLoadingDialog)
        // Report sheet
        var showReport by remember { mutableStateOf(false) }
        // On submit the sheet closes and the history entry is deleted; selectedTag and inputText
        // are not used. The screen then closes through the deleteState effect above.
        ReportSheet(showReport, onDismiss = { showReport = false }) { selectedTag, inputText ->
            showReport = false
            historyViewModel.deleteHistory(taskId)
        }
        Scaffold(topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Finishes without calling setResult, so the caller receives the default result
                // rather than RESULT_OK.
                IconButton(
                    onClick = {
                        this@HistoryDetailActivity.finish()
                    }) {
                    Icon(
                        painter = painterResource(id = R.mipmap.icon_back_back),
                        contentDescription = null,
                        tint = Color.Unspecified
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = {
                            showReport = true
                        }) {
                        Icon(
                            painter = painterResource(id = R.mipmap.play_detail_five),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                    // Only starts the deletion; the screen closes later, when the view model
                    // reports deleteState as true.
                    IconButton(
                        onClick = {
                            historyViewModel.deleteHistory(taskId)
                        }) {
                        Icon(
                            painter = painterResource(id = R.mipmap.play_detail_third),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                }
            }
        }, bottomBar = {
            ButtonView(
                modifier = Modifier.navigationBarsPadding(),
                enabled = true,
                showIcon = false,
                text = stringResource(id = R.string.Save_to_Phone)
            ) {
                // When the file is missing, the same path is downloaded again with a listener so
                // the dialog can be shown and the gallery refreshed after success. When it exists,
                // the gallery refresh happens at once.
                if (!file.exists()){
                    historyViewModel.updateShowLoadingDialog(show = true)
                    DownloadUtil.startDownload(application, imageUrl, file.absolutePath, object :
                        DownloadUtil.DownloadListener {
                        override fun onSuccess(filePath: String) {
                            // The dialog is hidden on both success and failure, so a finished
                            // download never leaves it on screen; onLoading ignores progress
                            // values.
                            historyViewModel.updateShowLoadingDialog(show = false)
                            Utils.refreshToGallery(
                                mContext, file, file.name
                            )
                        }

                        override fun onLoading(progress: Int) {
                        }

                        override fun onFailure(msg: String) {
                            historyViewModel.updateShowLoadingDialog(show = false)
                        }
                    })
                }else{
                    Utils.refreshToGallery(
                        mContext, file, file.name
                    )
                }
            }
        }, content = { paddingValues ->
            // State to track if the image is loading
            var isLoading by remember { mutableStateOf(true) }
            Box(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The source is chosen at composition time: the local file when it already exists,
                // otherwise the network URL, with Coil's disk and memory caches enabled for either
                // one.
                val imageRequest = ImageRequest.Builder(mContext)
                    .data(if (file.exists()) file else imageUrl)
                    .crossfade(true)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .build()
                // ContentScale.Fit keeps the whole image visible inside the padded box, leaving
                // empty bands instead of cropping when the aspect ratios differ.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    onSuccess = {
                        isLoading = false
                    },
                    onError = {
                        isLoading = false
                    }
                )
                // Display CircularProgressIndicator while the image is loading
                if (isLoading) {
                    // The spinner is drawn over the image in the Box and disappears once
                    // onSuccess or onError clears isLoading.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(top = 25.dp)
                            .size(40.dp)
                            .align(Alignment.Center),
                        color = mainColor,
                        strokeWidth = 3.dp
                    )
                }
            }
        })
    }

}
