/*
 * Wraps a Play Billing client in a process-wide object. It connects, loads a remote JSON config,
 * queries product details and purchases, and syncs each purchase with a backend to refresh the
 * stored VIP expiry. Control runs onCreate → startConnection → onBillingSetupFinished → getConfig
 * → startGooglePlay → two product-detail queries, whose shared callback splits results by type
 * into two LiveData. Purchases from queryPurchases or from the purchase flow reach
 * processPurchases, which calls the three-argument checkVip for each one; that chains into the
 * no-argument checkVip and ends by posting checkVipEvent. billingClient and isConnecting are
 * shared by every entry point so that connection attempts don't overlap.
 */
package com.elrevan.googleplay

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.app.statistics.AppStatistics
import com.elrevan.googleplay.bean.GooglePlayCheckVipBean
import com.elrevan.googleplay.bean.RequestError
import com.elrevan.googleplay.bean.UserBean
import com.elrevan.googleplay.http.GooglePlayHttpUtil
import com.elrevan.googleplay.http.OnHttpCallBackListener
import com.elrevan.googleplay.http.OnHttpCallBackListener2
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so an instance comes only from getInstance. externalScope defaults
 * to a SupervisorJob on Dispatchers.Default and is used only to emit into _subscriptionPurchases.
 */
class BillingClientLifecycle private constructor(
    private val applicationContext: Context,
    private val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : DefaultLifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener,
    PurchasesResponseListener {

    /**
     * Null until the first startConnection builds it, and never set back to null afterwards, so
     * reconnects reuse the same client and listener.
     */
    private var billingClient: BillingClient? = null

    /**
     * Starts empty and is replaced with the latest non-null list passed to processPurchases;
     * subscriptionPurchases exposes it read-only.
     */
    private val _subscriptionPurchases = MutableStateFlow<List<Purchase>>(emptyList())
    val subscriptionPurchases = _subscriptionPurchases.asStateFlow()


    // 根据Product ID查询额外返回的订阅计划内容
    val subProductWithProductDetails = MutableLiveData<List<ProductDetails>>()
    /**
     * Receives only INAPP-type details and is posted only when that subset is non-empty, so an
     * empty response leaves the previous value in place.
     */
    val inappProductWithProductDetails = MutableLiveData<List<ProductDetails>>()


    /**
     * Carries the custom_data string that getConfig selects for the app version, or the "default"
     * entry.
     */
    val configEvent = SingleLiveEvent<String>()

    /**
     * An empty string is posted for no purchases, for a failed or rejected sync, and for a missing
     * jwt; otherwise it carries the expiry_time string from the VIP info reply.
     */
    val checkVipEvent = SingleLiveEvent<String>()

    /**
     * Each error names the step that failed (for example "getConfig" or "onPurchasesUpdated")
     * together with a message.
     */
    val requestError = SingleLiveEvent<RequestError>()

    /**
     * Posted only with "success", from the OK branch of onPurchasesUpdated, before the server sync
     * has finished.
     */
    val payCallbackEvent = SingleLiveEvent<String>()

    val finishActivity = SingleLiveEvent<Boolean>()

    /**
     * Starts null and is read and replaced only by isUnchangedPurchaseList.
     */
    private var cachedPurchasesList : List<Purchase>? = null
    /**
     * Chooses the analytics prefix in analyticsLaunchBillingFlow and is overwritten on each
     * launchBillingFlow that reaches the client; the default 1 gives "pay_guide_".
     */
    private var payType : Int = 1
    /**
     * Once this object is registered as a lifecycle observer, connecting begins when the owner is
     * created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        LogUtil.e(TAG ,"ON_CREATE")
        startConnection()
    }

    /**
     *  Start billing client connection to Google Play.
     */

    private var isConnecting = false
    /**
     * Builds the client once, with pending purchases enabled for one-time products. A connection
     * is then started only if none is pending and the client is not ready, so repeated calls from
     * the query methods are cheap.
     */
    fun startConnection() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(applicationContext).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()
        }

        if (!isConnecting && !billingClient!!.isReady) {
            // Set before starting and cleared in onBillingSetupFinished and
            // onBillingServiceDisconnected; while it is set, further calls do nothing.
            isConnecting = true
            LogUtil.e(TAG ,"BillingClient: reStart connection...")
            GooglePlayFirebaseUtil.analytics("connection_start")
            billingClient?.startConnection(this)
        }
    }

    fun finishParentActivity(finish: Boolean){
        finishActivity.postValue(finish)
    }

    /**
     * The language is stored first because getConfig reads it back from Storage to build the
     * config path.
     */
    fun setLanguage(language: String){
        Storage.saveString(applicationContext,"language",language)
        getConfig()
    }

    /**
     * The path joins soft name, stored language and config name with the language glued directly
     * to the config name. Example: soft "app", language "en", config "_c" gives "app/en_c.json".
     */
    private fun getConfig(){
        val softName = GooglePlayUtil.getSoftName(applicationContext)
        val configName = GooglePlayUtil.getConfigName(applicationContext)
        val url = "https://billing.example/app/statics/" + softName +"/"+Storage.getString(applicationContext,"language") +configName+".json"
        LogUtil.e(TAG ,url)
        GooglePlayHttpUtil.getInstance().getV2(url, object : OnHttpCallBackListener2 {
            override fun onComplete(json: String) {
                // The raw JSON is saved before parsing, so it is kept even when the parse below
                // fails.
                GooglePlayDataUtil.saveConfigJson(applicationContext,json)
                try {
                    val jsonObject = JSONObject(json)
                    val settings = jsonObject.getJSONObject("settings")
                    val version = GooglePlayUtil.getVersion(applicationContext)
                    // Tries the key for the current app version first; getString throws
                    // JSONException when that key is missing, which falls back to "default". If
                    // "default" is missing too, the outer catch swallows the error and no
                    // configEvent is posted.
                    val dataString = try{
                        settings.getJSONObject("custom_data").getString(version)
                    }catch (e: JSONException){
                        settings.getJSONObject("custom_data").getString("default")
                    }
                    configEvent.postValue(dataString)

                }catch (_: Exception){

                }

                // Runs after any download that completes, whether or not parsing succeeded. The
                // onError path never reaches it, so product details are not queried after a failed
                // download.
                startGooglePlay()
            }
            // Records a statistic and posts an error; no retry happens here.
            override fun onError(code: Int) {
                GooglePlayDataUtil.saveErrorStatisticsFatherNode(applicationContext, "configError_100")
                AppStatistics.statistics(applicationContext, GooglePlayDataUtil.getStatisticsFatherNode(applicationContext), "configError_100")
                requestError.postValue(RequestError("getConfig" ,"configError"))
            }
        })
    }

    /**
     *  Queries subscription and one-time product details,
     *  or reconnects first if the client is not ready.
     */


    private fun startGooglePlay(){
        // If the client is not ready, this reconnects and returns. A successful reconnection calls
        // getConfig again, which leads back here, so the queries run only on a ready client.
        if (billingClient==null || !billingClient!!.isReady){
            startConnection()
            return
        }

        querySubscriptionProductDetails()
        queryOneTimeProductDetails()


    }


    /**
     * Clears the pending flag first so that later startConnection calls can retry. OK restarts the
     * config → product-details chain; any other code only records a statistic tagged with that
     * code.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        isConnecting = false
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtil.e(TAG ,"onBillingSetupFinished: $responseCode $debugMessage")
        if (responseCode == BillingResponseCode.OK) {
            GooglePlayFirebaseUtil.analytics("connection_success")
            getConfig()
        }else{
            GooglePlayDataUtil.saveErrorStatisticsFatherNode(applicationContext, "connection_fail_$responseCode")
            AppStatistics.statistics(applicationContext, GooglePlayDataUtil.getStatisticsFatherNode(applicationContext), "connection_fail_$responseCode")
        }


    }

    /**
     * Only clears the flag; reconnection waits for the next caller of startConnection.
     */
    override fun onBillingServiceDisconnected() {
        LogUtil.e(TAG ,"onBillingServiceDisconnected")
        isConnecting = false
    }


    /**
     * Each query answers separately in onQueryPurchasesResponse, so one call can post
     * checkVipEvent twice.
     */
    fun queryPurchases(){
        querySubscriptionPurchases()
        queryOneTimeProductPurchases()
    }

    /**
     * Blank IDs are skipped. If none remain, no request is made and onProductDetailsResponse is
     * not called.
     */
    fun querySubscriptionProductDetails(){
        LogUtil.e(TAG ,"querySubscriptionProductDetails")
        val productDetailList = GooglePlayDataUtil.getProductDetailList(applicationContext)
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (id in productDetailList) {
            if (id.isEmpty()) continue
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(ProductType.SUBS) //订阅项目
                .build()
            productList.add(product)
        }
        if (productList.isNotEmpty()){
            GooglePlayFirebaseUtil.analytics("query_product_detail")
            queryProductDetailsParams.setProductList(productList)
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams.build(), this)
        }
    }

    fun queryOneTimeProductDetails(){
        LogUtil.e(TAG ,"queryOneTimeProductDetails")
        // Both ID lists go into a single INAPP request; duplicates between them are not removed.
        val inAppProductIn = GooglePlayDataUtil.getProductDetailInAppList(applicationContext)
        val inAppProductFxh = GooglePlayDataUtil.getProductDetailInAppFXHList(applicationContext)
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (id in inAppProductIn) {
            if (id.isEmpty()) continue
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(ProductType.INAPP) //一次性商品
                .build()
            productList.add(product)
        }
        for (id in inAppProductFxh) {
            if (id.isEmpty()) continue
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(ProductType.INAPP) //一次性商品
                .build()
            productList.add(product)
        }
        if (productList.isNotEmpty()){
            queryProductDetailsParams.setProductList(productList)
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams.build(), this)
        }
    }

    /**
     * Receives the result from [BillingClient.queryProductDetailsAsync] and posts the
     * product details to [subProductWithProductDetails] and [inappProductWithProductDetails].
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        // Both detail queries share this callback, and postProductDetails later sorts the results
        // by product type.
        LogUtil.e(TAG,"onProductDetailsResponse:$billingResult")
        for (product in productDetailsList) {
            LogUtil.e(TAG , product.toString())
        }
        val response = BillingResponse(billingResult.responseCode)
        val debugMessage = billingResult.debugMessage
        when {
            response.isOk -> {
                GooglePlayFirebaseUtil.analytics("query_product_detail_success")
                processProductDetails(productDetailsList)
            }
            // Codes that BillingResponse classes as terrible failures are only logged; all other
            // non-OK codes reach requestError.
            response.isTerribleFailure -> {
                // These response codes are not expected.
                LogUtil.w(TAG, "onProductDetailsResponse - Unexpected error: ${billingResult.responseCode} $debugMessage")
            }
            else -> {
                LogUtil.e(TAG, "onProductDetailsResponse: ${billingResult.responseCode} $debugMessage")
                requestError.postValue(RequestError("queryDetails", billingResult.toString()))
            }
        }
    }

    /**
     * Both branches pass the list through unchanged; an empty list leads postProductDetails to
     * post nothing.
     */
    private fun processProductDetails(productDetailsList: MutableList<ProductDetails>) {
        if (productDetailsList.isEmpty()) {
            postProductDetails(emptyList())
        } else {
            postProductDetails(productDetailsList)
        }
    }

    /**
     * Details whose type is neither SUBS nor INAPP are dropped. Example: two SUBS details and no
     * INAPP ones post a two-item list to subProductWithProductDetails and leave
     * inappProductWithProductDetails untouched.
     */
    private fun postProductDetails(productDetailsList: List<ProductDetails>) {
        val subsProductDetail = ArrayList<ProductDetails>()
        val inApp = ArrayList<ProductDetails>()
        for (productDetail in productDetailsList) {
            when(productDetail.productType){
                ProductType.SUBS -> subsProductDetail.add(productDetail)
                ProductType.INAPP -> inApp.add(productDetail)
            }
        }

        LogUtil.e(TAG, "subProductWithProductDetails...")
        if (subsProductDetail.isNotEmpty()){
            subProductWithProductDetails.postValue(subsProductDetail)
        }
        if (inApp.isNotEmpty()){
            inappProductWithProductDetails.postValue(inApp)
        }
    }

    private fun querySubscriptionPurchases(){
        // startConnection does nothing when the client is ready and creates billingClient if it
        // was null; the query below is then issued on that client either way.
        startConnection()
        val subscriptionParams = QueryPurchasesParams.newBuilder()
            .setProductType(ProductType.SUBS)
            .build()
        billingClient?.queryPurchasesAsync(subscriptionParams, this)

    }

    private fun queryOneTimeProductPurchases(){
        // Returns after starting a connection. The query is not re-issued when setup finishes,
        // because onBillingSetupFinished leads to getConfig instead.
        if (billingClient == null || !billingClient!!.isReady) {
            startConnection()
            return
        }
        val inAppParams = QueryPurchasesParams.newBuilder()
            .setProductType(ProductType.INAPP)
            .build()
        billingClient?.queryPurchasesAsync(inAppParams, this)
    }

    /**
     * The response code is not read, so an empty list from a failed query is treated like having
     * no purchases: "" is posted and nothing is synced.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        LogUtil.e(TAG ,"onQueryPurchasesResponse$billingResult")
        if (purchasesList.isEmpty()){
            LogUtil.e(TAG ,"checkVipEvent.....")
            checkVipEvent.postValue("")
            return
        }
        processPurchases(purchasesList)
    }


    /**
     * Every branch tags analytics with the payType prefix. Example: payType 2 with USER_CANCELED
     * logs "pay_purchases_canceled" and posts a cancel error.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtil.e(TAG ,"onPurchasesUpdated: $responseCode $debugMessage")
        when (responseCode) {
            BillingResponseCode.OK -> {
                analyticsLaunchBillingFlow("purchases_success")
                AppStatistics.statistics(applicationContext, GooglePlayDataUtil.getStatisticsFatherNode(applicationContext), "pay_success")
                payCallbackEvent.postValue("success")
                if (purchases == null) {
                    LogUtil.e(TAG ,"onPurchasesUpdated: null purchase list")
                    // processPurchases returns at once on null, so this OK case posts the success
                    // event without syncing anything.
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                LogUtil.i(TAG ,"onPurchasesUpdated: User canceled the purchase")
                analyticsLaunchBillingFlow("purchases_canceled")
                requestError.postValue(RequestError("onPurchasesUpdated" ,"User canceled the purchase"))
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogUtil.i(TAG ,"onPurchasesUpdated: The user already owns this item")
                analyticsLaunchBillingFlow("purchases_already_owned")
                requestError.postValue(RequestError("onPurchasesUpdated" ,"The user already owns this item"))
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                analyticsLaunchBillingFlow("purchases_error")
                requestError.postValue(RequestError("onPurchasesUpdated" ,debugMessage))
                LogUtil.e(TAG ,"onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }else-> {
                analyticsLaunchBillingFlow("purchases_error_unknown")
                requestError.postValue(RequestError("onPurchasesUpdated" ,debugMessage))
            }
        }
    }

    /**
     * Starts one server sync per purchase, then emits the whole list on externalScope. The flow
     * may therefore update before any sync reply arrives.
     */
    private fun processPurchases(purchasesList: List<Purchase>?) {
        LogUtil.e(TAG ,"processPurchases: ${purchasesList?.size} purchase(s)")
        if (purchasesList==null)
            return

        for (purchase in purchasesList) {
            LogUtil.e(TAG, purchase.toString())
            val purchaseToken = purchase.purchaseToken
            // Only the first product of a purchase is sent to the server.
            val subscriptionId = purchase.products[0]
            val packageName = purchase.packageName
            checkVip(purchaseToken,subscriptionId,packageName)
        }
        externalScope.launch {
            _subscriptionPurchases.emit(purchasesList)
        }

    }


    /**
     * Returns true if the list equals the cached purchases list; otherwise caches the new list
     * and returns false.
     */
    private fun isUnchangedPurchaseList(purchasesList: List<Purchase>?): Boolean {
        // List equality compares elements in order using Purchase.equals, so a reordered list
        // counts as changed. A first call with null matches the initial null and reports it as
        // unchanged.
        val isUnchanged = purchasesList == cachedPurchasesList
        if (!isUnchanged) {
            cachedPurchasesList = purchasesList
        }
        return isUnchanged
    }


    /**
     * Launches the purchase flow and returns the billing response code,
     * or 0 if the client was not ready and a reconnection was started.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams , type : Int , fatherNode : String): Int {
        // When the client is not ready, no flow is launched: a reconnect starts and 0 is returned.
        if (billingClient == null || !billingClient!!.isReady) {
            startConnection()
            return 0
        }
        // payType and the statistics node are saved before launching, because onPurchasesUpdated
        // later reads both for its analytics and statistics.
        payType = type
        analyticsLaunchBillingFlow("launch")
        GooglePlayDataUtil.saveStatisticsFatherNode(activity, fatherNode)
        val billingResult = billingClient!!.launchBillingFlow(activity, params )
        val response = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogUtil.e(TAG ,"launchBillingFlow: BillingResponse $response $debugMessage")
        return response
    }

    

    /**
     * Acknowledges a purchase and then syncs it with the server.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        // Logs the acknowledged flag but does not check it; the acknowledge request is sent in any
        // case.
        LogUtil.e(TAG ,"acknowledgePurchase:${purchase.isAcknowledged}")
        val purchaseToken = purchase.purchaseToken
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // On success, the purchase is synced through checkVip using its first product ID; any
        // other code posts a generic error.
        billingClient?.acknowledgePurchase(params) { billingResult ->
            val response = BillingResponse(billingResult.responseCode)
            LogUtil.i(TAG ,"acknowledgePurchase: $response")
            if (response.isOk) {
                LogUtil.i(TAG ,"Acknowledge success - token: $purchaseToken")
                GooglePlayFirebaseUtil.analyticsPurchase()
                val subscriptionId = purchase.products[0]
                val packageName = purchase.packageName
                checkVip(purchaseToken,subscriptionId,packageName)
            } else {
                requestError.postValue(RequestError("acknowledgePurchase", "An error occurred. Please exit the app and try again!"))

            }
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        // On success, a consumed flag is stored; any failure posts a generic error for the consume
        // step.
        billingClient?.consumeAsync(params){ billingResult, token ->
            val response = BillingResponse(billingResult.responseCode)
            if (response.isOk){
                LogUtil.i(TAG, "Acknowledge success - token: $purchaseToken")
                GooglePlayFirebaseUtil.analyticsPurchase()
                GooglePlayDataUtil.saveINAPPOrderConsumeState(applicationContext,true)
            }else{
                requestError.postValue(RequestError("consumePurchase", "An error occurred. Please exit the app and try again!"))
            }
        }

    }

    /**
     * Example: payType 1 with "launch" gives "pay_guide_launch"; any other payType gives
     * "pay_launch".
     */
    private fun analyticsLaunchBillingFlow(eventName: String){
        var event = "pay_"
        if (payType == 1){
            event = "pay_guide_"
        }
        GooglePlayFirebaseUtil.analytics("$event$eventName")
    }

    /**
     * Sends the purchase token, first product ID, package name, stored jwt, channel, soft name and
     * device ID as query parameters. A 200 reply with data updates the stored jwt and chains into
     * the no-argument checkVip; anything else posts "".
     */
    private fun checkVip(purchaseToken: String,subscriptionId: String,packageName: String ){
        val jwt = GooglePlayDataUtil.getJWT(applicationContext)
        val channel = GooglePlayUtil.getChannel(applicationContext)
        val softName = GooglePlayUtil.getSoftName(applicationContext)
        val mac = AppStatistics.getMac(applicationContext)
        val requestParam = "api/ggplay/sync?purchaseToken=$purchaseToken&subscriptionId=$subscriptionId&packageName=$packageName&jwt=$jwt&channel=$channel&soft=$softName&device_id=$mac"
        // Only the endpoint is logged; the query carries the jwt and purchase token.
        LogUtil.e(TAG ,"https://billing.example/api/ggplay/sync")
        GooglePlayHttpUtil.getInstance().get("https://billing.example/" + requestParam, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                LogUtil.e(TAG, json)
                val bean = GooglePlayGsonUtils.fromJson(json, GooglePlayCheckVipBean::class.java)
                if (bean != null && bean.code == 200 && bean.data != null) {
                    val expiredAt = bean.data!!.expired_at_ms_ts
                    // The expiry is stored only if it is still in the future. Example: a value
                    // 1000 ms before now is skipped, but the returned jwt is still saved.
                    if (expiredAt > System.currentTimeMillis()){
                        GooglePlayDataUtil.saveVipExpireDate(applicationContext,expiredAt)
                    }
                    GooglePlayDataUtil.saveJWT(applicationContext,bean.data!!.jwt)
                    // Runs after saveJWT, so the no-argument overload reads the jwt this reply
                    // just returned.
                    checkVip()
                }else{
                    checkVipEvent.postValue("")
                }
            }

            override fun onError(error: String) {
                LogUtil.e(TAG, error)
                checkVipEvent.postValue("")
            }
        })
    }

    /**
     * With no stored jwt this stops at once and posts "". Otherwise it fetches VIP info and saves
     * the expiry, jwt and user ID.
     */
    private fun checkVip(){
        val jwt = GooglePlayDataUtil.getJWT(applicationContext)
        if (jwt.isEmpty()){
            checkVipEvent.postValue("")
            return
        }
        val soft = GooglePlayUtil.getSoftName(applicationContext)
        val requestParam = "api/client/vip/info?jwt=$jwt&soft=$soft"
        GooglePlayHttpUtil.getInstance().get("https://billing.example/" + requestParam, object : OnHttpCallBackListener {
            override fun onComplete(json: String) {
                val bean = GooglePlayGsonUtils.fromJson(json, UserBean::class.java)
                if (bean != null && bean.code == 200 && bean.data != null && bean.data!!.vip != null ) {
                    val dateString = bean.data!!.vip?.expiry_time
                    // Parsed with the pattern "yyyy-MM-dd HH:mm:ss" in the default time zone.
                    val expiry = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString)
                    // Only a future expiry is saved, but dateString is posted either way, so a
                    // non-empty event can carry a time already in the past.
                    if (expiry.time > System.currentTimeMillis()){
                        GooglePlayDataUtil.saveVipExpireDate(applicationContext,expiry.time)
                    }
                    GooglePlayDataUtil.saveJWT(applicationContext,bean.data!!.jwt)
                    GooglePlayDataUtil.saveUserId(applicationContext,bean.data!!.id.toString())
                    checkVipEvent.postValue(dateString)
                }else{
                    checkVipEvent.postValue("")
                }
            }

            override fun onError(error: String) {
                checkVipEvent.postValue("")
            }
        })
    }



    /**
     * Empty: the client is not ended here, and the singleton keeps it across lifecycle owners.
     */
    override fun onDestroy(owner: LifecycleOwner) {
    }

    companion object {
        private const val TAG = "BillingLifecycle"
        @Volatile
        private var instance: BillingClientLifecycle? = null

        fun getInstance(applicationContext: Context): BillingClientLifecycle = instance ?: synchronized(this) {
            instance ?: BillingClientLifecycle(applicationContext).also { instance = it }
        }
    }
}
