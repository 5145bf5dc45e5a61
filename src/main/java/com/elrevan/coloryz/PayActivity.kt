/*
 * Shows the paywall, lets the user pick a plan, and starts the Google Play purchase or restore.
 * The composables read the plan list and the current selection from PayViewModel. The Continue
 * button runs toPay, which logs in through GoogleLoginUtil first when no JWT is stored and resumes
 * when the login event fires. It then asks BillingViewModel to buy, and its buyEvent launches the
 * billing flow. Results come back as LiveData from the shared BillingClientLifecycle, which close
 * the loading dialog, show toasts, or finish the screen once the user is VIP.
 */
package com.elrevan.coloryz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.livedata.observeAsState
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.ProductDetails
import com.app.statistics.AppsflyerUtil
import com.elrevan.coloryz.dialog.LoadingComposeDialog
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black6
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.f7
import com.elrevan.coloryz.ui.theme.mainColor
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.viewModel.PayViewModel
import com.elrevan.coloryz.viewModel.PayViewModelFactory
import com.elrevan.coloryz.views.ButtonView
import com.elrevan.googleplay.BillingClientLifecycle
import com.elrevan.googleplay.BillingViewModel
import com.elrevan.googleplay.GoogleLoginUtil
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.DetainDialogActivity
import com.elrevan.googleplay.bean.PlanBean

class PayActivity : BaseComposeActivity() {
    /**
     * Taken from the App instance in onCreate, so every screen shares the same billing client;
     * this activity only observes it and adds itself as a lifecycle owner while its content is
     * composed.
     */
    lateinit var billingClientLifecycle: BillingClientLifecycle

    private lateinit var billingViewModel: BillingViewModel
    private lateinit var googleLoginUtil: GoogleLoginUtil

    /**
     * Set when Continue is tapped; after that, a login result on checkLoginEvent runs toPay again,
     * so the purchase goes on once sign-in finishes.
     */
    private var isClickPay: Boolean = false

    /**
     * Set only by the Restore link and cleared by Continue or the next VIP check. It makes a
     * non-VIP result on checkVipEvent show the no_orders toast instead of staying silent.
     */
    private var isRestore: Boolean = false

    /**
     * Read from the "isGuide" extra in onCreate. It picks fatherNode and the pay type sent to the
     * billing flow, and makes finish open MainActivity.
     */
    private var isGuide: Boolean = true

    /**
     * Set once in onCreate to "guide_pay" or "main_pay" and passed unchanged to launchBillingFlow.
     */
    private var fatherNode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the AndroidViewModelFactory, so BillingViewModel is scoped to this activity and
        // built with the application.
        billingViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this.application))
            .get(BillingViewModel::class.java)
        billingClientLifecycle = (application as App).billingClientLifecycle
        googleLoginUtil = (application as App).googleLoginUtil

        isGuide = intent.getBooleanExtra("isGuide",false)
        fatherNode= if(isGuide){"guide_pay"}else{"main_pay"}

        // The viewModels delegate is lazy, so the view model is first created by the loadPlanList
        // call below, with isGuide already read from the intent.
        val payViewModel: PayViewModel by viewModels<PayViewModel> { PayViewModelFactory(application,isGuide,false) }

        payViewModel.loadPlanList()

        // Observers must be registered before setContent, so billing results arriving while the UI
        // is built are not lost.
        initListener(payViewModel)

        setContent {
            A_ColoryzTheme(false,false) {
                // Adds the shared billing client as an observer of this activity's lifecycle for
                // as long as the content is composed. onDispose removes it again, so the app-wide
                // object does not keep this activity's lifecycle once the composition ends.
                DisposableEffect(lifecycle) {
                    lifecycle.addObserver(billingClientLifecycle)
                    onDispose {
                        lifecycle.removeObserver(billingClientLifecycle)
                    }
                }
                // System back and the close icon both go through finish(true), so either may be
                // held back by the retention check.
                BackHandler {
                    finish(true)
                }
                // Shows while isShowLoadingDialog is set. toPay and Restore set it; a VIP check or
                // a purchase-update error clears it.
                LoadingComposeDialog(payViewModel.isShowLoadingDialog, dismissOnBackPress = true)
                PayScreen(payViewModel){
                    finish(true)
                }
            }
        }
    }


    /**
     * Connects billing and login LiveData to this screen; each observer is tied to this activity's
     * lifecycle.
     */
    private fun initListener(viewModel: PayViewModel){
        // Subscription and one-time product details arrive separately, and both are merged into
        // the same view model list.
        billingClientLifecycle.subProductWithProductDetails.observe(this){
            viewModel.addGoogleProductList(it)
        }
        billingClientLifecycle.inappProductWithProductDetails.observe(this){
            viewModel.addGoogleProductList(it)
        }
        // Fired after purchases are checked, whether by a purchase or by Restore. A VIP user is
        // logged with af_subscribe and leaves through finish(false), which skips the retention
        // check.
        billingClientLifecycle.checkVipEvent.observe(this){
            viewModel.closeLoadingDialog()
            if(GooglePlayDataUtil.isVip(this)){
                AppsflyerUtil.logEvent(this,"af_subscribe")
                finish(false)
            }else{
                if(isRestore){
                    isRestore =false
                    Toast.makeText(this,
                        this.getString(R.string.no_orders),
                        Toast.LENGTH_LONG).show();
                }
            }
        }
        // Only errors reported from onPurchasesUpdated close the loading dialog here; an empty
        // errorMsg closes it without a toast, and errors from other methods are ignored.
        billingClientLifecycle.requestError.observe(this){
            it?.let {
                if(it.requestMethod == "onPurchasesUpdated"){
                    viewModel.closeLoadingDialog()
                    if(it.errorMsg.isNotEmpty()){
                        Toast.makeText(this,
                            it.errorMsg,
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        billingViewModel.buyEvent.observe(this,Observer{
            // The pay type passed to launchBillingFlow is 1 when reached from the guide and 2
            // otherwise, and fatherNode travels with it for the same distinction.
            val payType = if(isGuide) 1 else 2
            billingClientLifecycle.launchBillingFlow(this, it,payType,fatherNode)
        })
        // Any login result triggers toPay again once the user has tapped Continue; toPay then
        // checks the JWT again and either buys or starts another login.
        googleLoginUtil.checkLoginEvent.observe(this){
            if(isClickPay){
                toPay(viewModel)
            }
        }
        // The billing client can close this screen on its own; as with a successful VIP check, the
        // retention check is skipped.
        billingClientLifecycle.finishActivity.observe(this){
            finish(false)
        }
    }

    /**
     * Needs a stored JWT. When it is empty, only a login starts and the purchase waits for
     * checkLoginEvent. Otherwise it shows the loading dialog and buys the selected product.
     * Nothing is bought while currentProductDetails is null, though the dialog stays open.
     */
    private fun toPay(viewModel: PayViewModel){
        val jwt = GooglePlayDataUtil.getJWT(this)
        if(jwt.isEmpty()){
            googleLoginUtil.login()
        }else{
            viewModel.showLoadingDialog()
            viewModel.currentProductDetails?.let {
                val plan = viewModel.currentPlanBean
                // product_type 0 is sold with buyOneTimeProduct; any other type, or no plan at
                // all, is bought as a subscription base plan, with the offer flag from isOffer.
                if(plan == null || plan.product_type != 0){
                    billingViewModel.buyBasePlans(it.productId, isOffer(viewModel))
                }else{
                    billingViewModel.buyOneTimeProduct(it.productId)
                }
            }
        }
    }

    /**
     * True only when the first subscription offer has a non-empty offerId; one-time products,
     * which have no subscription offers, give false.
     */
    private fun isOffer(viewModel: PayViewModel): Boolean {
        viewModel.currentProductDetails?.subscriptionOfferDetails?.let {
            if(it.isNotEmpty() && !it[0].offerId.isNullOrEmpty()){
                return true
            }
        }
        return false
    }

    /**
     * With isCheckDetain true, DetainDialogActivity.check may take over and keep this screen open
     * by returning true. Otherwise, when opened from the guide, MainActivity is started before
     * this screen closes, so the user is not left with no screen.
     */
    fun finish(isCheckDetain: Boolean) {
        if(isCheckDetain){
            //启动挽留逻辑
            if(DetainDialogActivity.check(this,isGuide)){
                return
            }
        }
        if(isGuide){
            startActivity(Intent(this,MainActivity::class.java))
        }
        super.finish()
    }

    @Composable
    fun PayScreen(viewModel: PayViewModel,onCloseClick:()->Unit = {}){
        Box(modifier = Modifier
            .fillMaxSize()
            .background(color = white)
            .navigationBarsPadding()
        ){
            Image(painter = painterResource(id = R.mipmap.icon_pay_bg), contentDescription = "", modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth)
            Column(
                modifier = Modifier.statusBarsPadding(),
                verticalArrangement = Arrangement.SpaceBetween
            ){
                // weight(1f) gives this scrolling area whatever height the plan list and buttons
                // leave over, so the plans stay at the bottom of the screen.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 16.dp,),
                    verticalArrangement = Arrangement.Top
                ){
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f))
                    Text(
                        text = stringResource(R.string.pay_title_text),
                        color = black2,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 10.dp)
                    )
                    Spacer(modifier = Modifier
                        .fillMaxWidth()
                        .height(10.dp))
                    GouView(R.mipmap.icon_pay_icon1, R.string.pay_des_text1)
                    GouView(R.mipmap.icon_pay_icon2, R.string.pay_des_text2)
                    GouView(R.mipmap.icon_pay_icon3, R.string.pay_des_text3)
                    GouView(R.mipmap.icon_pay_icon4, R.string.pay_des_text4)
                }
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(10.dp))
                // Tapping Continue cancels any pending restore toast and marks the pay intent
                // before the purchase attempt.
                PayView(viewModel){
                    isRestore = false
                    isClickPay = true
                    toPay(viewModel)
                }
            }
            Image(painter = painterResource(id = R.mipmap.icon_pay_close), contentDescription = "", modifier = Modifier
                .padding(start = 25.dp, top = 15.dp)
                .statusBarsPadding()
                .align(Alignment.TopStart)
                .clickable(onClick= onCloseClick))
        }
    }

    @Composable
    fun GouView(@DrawableRes imageId:Int,@StringRes textId:Int){
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 1.dp),
            verticalAlignment = Alignment.CenterVertically
        ){
            Image(painter = painterResource(id = imageId), contentDescription ="")
            Text(
                modifier = Modifier.padding(start = 10.dp),
                text = stringResource(textId),
                color = black6,
                fontSize = 14.sp
            )
        }
    }

    @Composable
    fun PayView(viewModel: PayViewModel,onPayClick:()->Unit = {}){
        val context = LocalContext.current
        val productDetailsList = viewModel.planList.observeAsState(emptyList())
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // The list is drawn only once myProductList has entries, but the row count comes from
            // the observed planList, which starts as an empty list.
            if(viewModel.myProductList.isNotEmpty()){
                LazyColumn{
                    // PayItemContent draws each row; its PayItemClick stores the plan and its product
                    // details before the pay step, because toPay reads them straight from the view model.
                    items(productDetailsList.value.size) { i ->
                        PayItemContent(productDetailsList.value, viewModel, this@PayActivity, onPayClick).invoke(this, i)
                    }
                }
            }
            ButtonView(
                modifier = Modifier
                    .padding(vertical = 10.dp)
                    .navigationBarsPadding(),
                true,
                false,
                false,
                text = stringResource(R.string.Continue),
                fontSize = 20.sp,
                onClick = onPayClick
            )

            // Chooses the note under Continue from the second '#' part of a plan string. One-time
            // plans use name and give an empty string when there is no second part. Subscriptions
            // with no offers show nothing, an offer with no offerId uses name, and a real offer
            // uses show_name; those two cases expect a '#' in the string. For example, name
            // "Lifetime#Pay once" on a one-time plan gives "Pay once".
            val subscribeInfoText = remember(viewModel.currentProductDetails, viewModel.currentPlanBean) {
                val currentPlan = viewModel.currentPlanBean
                val currentProductDetails = viewModel.currentProductDetails

                if (currentPlan == null || currentProductDetails == null) {
                    ""
                } else {
                    when {
                        currentPlan.product_type == 0 -> {
                            currentPlan.name.split("#").getOrNull(1).orEmpty()
                        }
                        currentProductDetails.subscriptionOfferDetails.isNullOrEmpty() -> {
                            ""
                        }
                        currentProductDetails.subscriptionOfferDetails!![0].offerId.isNullOrEmpty() -> {
                            currentPlan.name.split("#")[1]
                        }
                        else -> {
                            currentPlan.show_name.split("#")[1]
                        }
                    }
                }
            }
            if(subscribeInfoText.isNotEmpty()){
                Text(
                    text = subscribeInfoText,
                    color = black9,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 5.dp)
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Restore shows the loading dialog and queries purchases; the result arrives
                // through checkVipEvent, where isRestore decides whether the no_orders toast is
                // shown.
                Text( modifier = Modifier.clickable {
                    viewModel.showLoadingDialog()
                    isRestore = true
                    billingClientLifecycle.queryPurchases()
                } ,text = stringResource(R.string.Restore),
                    color = black2,
                    fontSize = 11.sp)
                Spacer(modifier = Modifier
                    .width(1.dp)
                    .height(10.dp)
                    .background(black2))
                Text( modifier = Modifier.clickable { XYActivity.launchActivity(context, 2)  } ,text = stringResource(R.string.Privacy_Policy),
                    color = black2,
                    fontSize = 11.sp)
                Spacer(modifier = Modifier
                    .width(1.dp)
                    .height(10.dp)
                    .background(black2))
                Text( modifier = Modifier.clickable { XYActivity.launchActivity(context, 1)  } , text = stringResource(R.string.Terms_of_Use),
                    color = black2,
                    fontSize = 11.sp)
            }
        }
    }


    @Composable
    fun PayItemView(
        currentGooglePlayId:String,
        planBean: PlanBean.PlanData,
        googleProductBean: ProductDetails?,
        onClick:()->Unit
    ){
        // The title is the part of name before the first '#', or of show_name when the first
        // subscription offer has an offerId. A subscription with no offers gets an empty title.
        val titleText = if (googleProductBean != null) {
            if (planBean.product_type == 0) {
                planBean.name.split("#")[0]
            } else {
                val subscriptionOfferDetails = googleProductBean.subscriptionOfferDetails
                if (subscriptionOfferDetails.isNullOrEmpty()) {
                    ""
                } else {
                    if (subscriptionOfferDetails[0].offerId.isNullOrEmpty()) {
                        planBean.name.split("#")[0]
                    } else {
                        planBean.show_name.split("#")[0]
                    }
                }
            }
        } else {
            ""
        }

        // For subscriptions the description is split on '#'. When the first offer has more than
        // one pricing phase, the first part is used as a format string and gets the second phase's
        // currency code, a space, and its price. For example, a phase of 29_990_000 micros in USD
        // passes 29.99 to Utils.getBigDecimal. With one phase, the part after '#' is shown, or
        // nothing if there is none.
        val descriptionText = if (googleProductBean == null) {
            ""
        } else if (planBean.product_type == 0) {
            planBean.description
        } else {
            val subscriptionOfferDetails = googleProductBean.subscriptionOfferDetails
            if (subscriptionOfferDetails.isNullOrEmpty() || planBean.description.isEmpty()) {
                ""
            } else {
                val descArray = planBean.description.split("#")
                val pricingPhases = subscriptionOfferDetails[0].pricingPhases
                if (pricingPhases.pricingPhaseList.size > 1) {
                    String.format(
                        descArray[0],
                        pricingPhases.pricingPhaseList[1].priceCurrencyCode + " " +
                            Utils.getBigDecimal((pricingPhases.pricingPhaseList[1].priceAmountMicros / 1_000_000.0f), 2)
                    )
                } else if (descArray.size > 1) {
                    descArray[1]
                } else {
                    ""
                }
            }
        }

        // One-time products take the currency of their purchase offer; subscriptions take it from
        // the first pricing phase of their first offer.
        val currencyCode = if (googleProductBean == null) {
            ""
        } else if (planBean.product_type == 0) {
            googleProductBean.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
        } else {
            val subscriptionOfferDetails = googleProductBean.subscriptionOfferDetails
            if (subscriptionOfferDetails.isNullOrEmpty()) {
                ""
            } else {
                subscriptionOfferDetails[0].pricingPhases.pricingPhaseList[0].priceCurrencyCode
            }
        }

        // Prices come in micros: 4_990_000 divided by 1_000_000.0f is 4.99, which is then passed
        // to Utils.getBigDecimal with 2 as its second argument. The same first pricing phase gives
        // both the price and the currency code.
        val price = if (googleProductBean == null) {
            ""
        } else if (planBean.product_type == 0) {
            googleProductBean.oneTimePurchaseOfferDetails?.let {
                Utils.getBigDecimal((it.priceAmountMicros / 1_000_000.0f), 2).toString()
            } ?: ""
        } else {
            val subscriptionOfferDetails = googleProductBean.subscriptionOfferDetails
            if (subscriptionOfferDetails.isNullOrEmpty()) {
                ""
            } else {
                val pricingPhase = subscriptionOfferDetails[0].pricingPhases.pricingPhaseList[0]
                Utils.getBigDecimal((pricingPhase.priceAmountMicros / 1_000_000.0f), 2).toString()
            }
        }

        val shape = RoundedCornerShape(16.dp)
        // A row is selected when its google_product_id equals the id passed in; only the selected
        // row gets mainColor for its border and the pink background.
        val isSelected = currentGooglePlayId == planBean.google_product_id

        Row(modifier = Modifier
            .padding(bottom = 10.dp)
            .fillMaxWidth()
            .height(70.dp)
            .border(
                color = if (isSelected) mainColor else Color(0xFFD9D9D9),
                width = 2.dp,
                shape = shape
            )
            .clip(shape)
            .background(color = if (isSelected) Color(0xFFFFF5F6) else f7)
            .clickable(onClick=onClick)
            .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween){
            Column{
                Text(
                    text = titleText,
                    color = black2,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                if (descriptionText.isNotEmpty()) {
                    Text(
                        text = descriptionText,
                        color = black9,
                        fontSize = 12.sp,
                    )
                }
            }
            Row(
                verticalAlignment = Alignment.Bottom,
            ){
                Text(
                    text = currencyCode,
                    color = black2,
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(5.dp))
                Text(
                    text = price,
                    color = black2,
                    fontSize = 16.sp,
                    lineHeight = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }

    @Preview(showBackground = true)
    @Composable
    fun PayScreenPreview(){
    }

    companion object {
        /**
         * Without a flag the screen opens in the main (non-guide) mode, so fatherNode becomes
         * "main_pay" and closing does not start MainActivity.
         */
        fun launchActivity(context: Context){
            launchActivity(context, false)
        }

        fun launchActivity(context: Context,  isGuide: Boolean){
            val intent = Intent(context,PayActivity::class.java)
            // The extra key must match the "isGuide" key read in onCreate; a missing extra there
            // reads as false.
            intent.putExtra("isGuide",isGuide)
            context.startActivity(intent)
        }
    }

}
