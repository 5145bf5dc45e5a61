package com.elrevan.googleplay

import android.app.Application
import android.content.Context
import com.app.statistics.AppStatistics

/**
 * Android Lifecycle {Activity|Fragment|Service} aware BillingClient lifecycle-aware.
 * If any new [Activity|Fragment|Service]s need to access BillingClient, they should get it from this
 * BillingApp.
 */
open class BillingApp : Application() {
    /**
     * The Application's current BillingClientLifecycle (constructed on-demand via
     * [BillingClientLifecycle.getInstance]).
     *
     * This is how pieces of the app can access the BillingClientLifecycle object. For example, a
     * Fragment can "bind" lifecycle observers to the `BillingClientLifecycle` from its Activity.
     */
    val billingClientLifecycle: BillingClientLifecycle
        get() = BillingClientLifecycle.getInstance(this)

    /**
     * The Application's current GoogleLoginUtil (obtained via
     * [GoogleLoginUtil.getInstance]).
     */
    val googleLoginUtil
        get() = GoogleLoginUtil.getInstance(this)

    private var isInitStatistics = false

    override fun onCreate() {
        super.onCreate()
        isInitStatistics = false
    }


    /**
     *   初始化相关，这个函数必须要调用
     *   isDebug:是否开启调试模式
     */
    fun init(isDebug: Boolean){
        // Delegates with an empty language, which overwrites any language saved by an earlier
        // call.
        init(isDebug,"")
    }
    /**
     *   初始化相关，这个函数必须要调用
     *   isDebug:是否开启调试模式
     *   language:当前语言
     */
    fun init(isDebug: Boolean, language: String) {
        // This runs before the other steps, so the language is already stored if a later step
        // throws.
        Storage.saveString(this,"language",language)
        val softName = GooglePlayUtil.getSoftName(this)
        val channel = GooglePlayUtil.getChannel(this)
        // Logging and statistics both receive the same isDebug flag.
        LogUtil.init(isDebug)



        AppStatistics.init(this, "https://stats.example/",softName,channel,isDebug)
    }
}
