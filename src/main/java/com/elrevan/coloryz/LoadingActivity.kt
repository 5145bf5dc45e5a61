/*
 * Shows a loading screen whose progress climbs to 1 while Google login, view-model data reload and
 * purchase queries start, then routes to another screen. The billing lifecycle object observes
 * this activity's lifecycle only while the composition is active. When the progress loop ends it
 * calls skip(), which picks the guide, main or pay screen and finishes this activity.
 */
package com.elrevan.coloryz

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.LocalContext
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.viewModel.LoadingViewModel
import com.elrevan.coloryz.viewModel.LoadingViewModelFactory
import com.elrevan.googleplay.BillingClientLifecycle
import com.elrevan.googleplay.GoogleLoginUtil
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.Storage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoadingActivity : BaseComposeActivity() {
    lateinit var googleLoginUtil: GoogleLoginUtil
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * Set after the first navigation so a repeated skip() call cannot start a second screen or
     * finish twice.
     */
    private var isSkip = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        googleLoginUtil = (application as App).googleLoginUtil
        billingClientLifecycle = (application as App).billingClientLifecycle
        setContent {
            A_ColoryzTheme {
                DisposableEffect(lifecycle) {
                    lifecycle.addObserver(billingClientLifecycle)
                    // Removing the observer here keeps the registration tied to the composition's
                    // lifetime.
                    onDispose {
                        lifecycle.removeObserver(billingClientLifecycle)
                    }
                }
                val currentProgress = remember { mutableFloatStateOf(0f) }
                val scope = rememberCoroutineScope()
                val configEvent = billingClientLifecycle.configEvent.observeAsState()
                val app = LocalContext.current.applicationContext as App
                val loadingViewModel: LoadingViewModel by viewModels { LoadingViewModelFactory(app) }
                // Keyed on Unit, so login, reload and the progress loop start once when the
                // composition enters.
                LaunchedEffect(Unit) {
                    googleLoginUtil.login()
                    loadingViewModel.reLoadData()
                    scope.launch {
                        loadProgress {
                            currentProgress.floatValue = it
                        }
                    }
                }

                // Runs on first composition and again each time configEvent emits a different
                // value.
                LaunchedEffect(configEvent.value) {
                    billingClientLifecycle.queryPurchases()
                }
                LoadingScreen(currentProgress.floatValue)
            }
        }
    }

    /**
     * 更新进度并在完成后跳转页面
     */
    suspend fun loadProgress(updateProgress: (Float) -> Unit) {
        // Step i reports i/100, for example 0.01 then 1.0. At 20 ms per step, skip() follows after
        // about 2 seconds.
        for (i in 1..100) {
            updateProgress(i.toFloat() / 100)
            delay(20) // 每次更新延迟20毫秒
        }
        skip()
    }

    /**
     *  跳转页面
     */
    private fun skip() {
        if (isSkip){
            return
        }
        // The guide takes priority until the showGuide flag reads true. After that, VIP status
        // chooses between the main and pay screens.
        if (!Storage.getBoolean(this, "showGuide")) {
            val intent = Intent(this, GuideActivity::class.java)
            startActivity(intent)
        } else if (GooglePlayDataUtil.isVip(this)) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        } else {
            PayActivity.launchActivity(this, true)
        }
        finish()
        isSkip = true
    }
}
