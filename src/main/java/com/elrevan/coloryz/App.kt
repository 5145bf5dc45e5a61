package com.elrevan.coloryz

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.elrevan.coloryz.bean.TjTemplateBean
import com.elrevan.googleplay.BillingApp
import java.io.File

/**
 * Screens share state through this object. The Compose state fields make screens that read them
 * recompose when they change.
 */
class App : BillingApp() {
    /**
     * Set by the make screen; MainActivity switches to the Home / History tab and clears them.
     */
    var toHome by mutableStateOf(false)
    var toHistory by mutableStateOf(false)

    /**
     * Every activity still alive except MainActivity, so MainActivity can close them all at once.
     */
    val aliveActivities = mutableListOf<Activity>()

    /**
     * The picture cache folder: downloaded results and template previews.
     */
    val imagePathFile: File by lazy { File(filesDir, "image").apply { mkdirs() } }

    /**
     * The photo chosen on the generate screen, read by the make screen.
     */
    var selectImageBitmap by mutableStateOf<Bitmap?>(null)

    /**
     * The templates of the home category the template screens were opened for.
     */
    var templateList: List<TjTemplateBean> = emptyList()

    override fun onCreate() {
        super.onCreate()
        init(BuildConfig.DEBUG)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // MainActivity is left out, so closing every entry leaves MainActivity running.
                if (activity !is MainActivity) aliveActivities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Entries are dropped on destroy so the list never holds finished activities. For
                // MainActivity this removes nothing.
                aliveActivities.remove(activity)
            }

            // The interface requires these callbacks; none of them is used here.
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
