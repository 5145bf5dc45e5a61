/*
 * Shows a points-purchase dialog over a transparent screen and runs a Google Play one-time
 * purchase for the plan the user picks. onCreate takes the billing view model, the app-wide
 * billing lifecycle and login helper, and the pay and points view models, then registers LiveData
 * observers before setting the Compose content. Tapping pay records the plan, then either starts
 * login when no JWT is stored or shows loading and requests the purchase; the billing view model's
 * buyEvent launches the billing flow. The loading flag is shared state: the pay-callback and
 * VIP-check observers act only while it is set.
 */
package com.elrevan.coloryz

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import com.app.statistics.AppsflyerUtil
import com.elrevan.coloryz.dialog.LoadingComposeDialog
import com.elrevan.coloryz.dialog.PointsPayDialog
import com.elrevan.coloryz.ui.theme.A_ColoryzTheme
import com.elrevan.coloryz.utils.StorageUtils
import com.elrevan.coloryz.viewModel.PayViewModel
import com.elrevan.coloryz.viewModel.PayViewModelFactory
import com.elrevan.coloryz.viewModel.PointsViewModel
import com.elrevan.coloryz.viewModel.PointsViewModelFactory
import com.elrevan.googleplay.BillingClientLifecycle
import com.elrevan.googleplay.BillingViewModel
import com.elrevan.googleplay.GoogleLoginUtil
import com.elrevan.googleplay.GooglePlayDataUtil

class PointsPayActivity : BaseComposeActivity() {

    private lateinit var billingViewModel: BillingViewModel
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    private lateinit var googleLoginUtil: GoogleLoginUtil


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[BillingViewModel::class.java]

        // Both come from the App instance rather than this activity, so their events can also come
        // from purchases started elsewhere.
        billingClientLifecycle = (application as App).billingClientLifecycle
        googleLoginUtil = (application as App).googleLoginUtil

        // These delegates are local to onCreate; each view model is created on its first access.
        val payViewModel: PayViewModel by viewModels {
            PayViewModelFactory(this.application, isGuide = false, isPoints = true)
        }

        val pointsViewModel: PointsViewModel by viewModels {
            PointsViewModelFactory(this.application)
        }

        // Observers are bound to this activity's lifecycle and registered before the content is
        // composed.
        initListener(payViewModel, pointsViewModel)


        setContent {
            A_ColoryzTheme {
                val context = LocalContext.current

                LoadingComposeDialog(payViewModel.isShowLoadingDialog)

                PointsPayDialog(
                    show = pointsViewModel.showPointsPayDialog,
                    points = StorageUtils.getPoints(context),
                    productList = payViewModel.myProductList,
                    planList = payViewModel.planList.value,
                    currentProductId = payViewModel.currentProductDetails?.productId.toString(),
                    onDismiss = { finish() },
                    onPay = {
                        payViewModel.updateCurrentPlanBean(it)
                        toPay(payViewModel)
                    }
                )

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent)
                )
            }
        }
    }


    @Composable
    fun PreView() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
        )
    }


    private fun initListener(payViewModel: PayViewModel, pointsViewModel: PointsViewModel) {
        // Each product-details update is passed to the pay view model to rebuild its product list.
        billingClientLifecycle.inappProductWithProductDetails.observe(this) {
            payViewModel.addGoogleProductList(it)
        }

        // Any VIP check result ends the purchase: loading closes and the activity finishes, but
        // the purchase event is logged only for a non-empty result. A result left over from an
        // earlier screen's check (no purchase under way, so no loading dialog) is passed over.
        billingClientLifecycle.checkVipEvent.observe(this) {
            if (!payViewModel.isShowLoadingDialog) return@observe
            payViewModel.closeLoadingDialog()
            if (!it.isNullOrEmpty()) {
                AppsflyerUtil.logEvent(this, "af_purchase")
            }
            finish()
        }

        // The pay callback hides the dialog so it cannot be tapped twice while the purchase is
        // being checked; the activity stays open until the VIP check finishes it. A callback left
        // over from an earlier screen's purchase (no loading dialog) is passed over.
        billingClientLifecycle.payCallbackEvent.observe(this) {
            if (!payViewModel.isShowLoadingDialog) return@observe
            pointsViewModel.updateShowPointsPayDialog(false)
        }

        // Only errors reported from onPurchasesUpdated end the loading state; errors from other
        // billing methods are ignored here. A toast is shown only when the message is non-empty.
        billingClientLifecycle.requestError.observe(this) {
            it?.let {
                if (it.requestMethod == "onPurchasesUpdated") {
                    payViewModel.closeLoadingDialog()
                    if (it.errorMsg.isNotEmpty()) {
                        Toast.makeText(this, it.errorMsg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        billingViewModel.buyEvent.observe(this) {
            // The product from each buy event goes straight to the billing flow, tagged with this
            // screen's source name.
            billingClientLifecycle.launchBillingFlow(this, it, 2, "points_pay")
        }
    }


    private fun toPay(payViewModel: PayViewModel) {
        val jwt = GooglePlayDataUtil.getJWT(this)

        // With no JWT, only login starts: the loading dialog is not shown, and nothing in this
        // method resumes the purchase after login.
        if (jwt.isEmpty()) {
            googleLoginUtil.login()
        } else {
            payViewModel.showLoadingDialog()
            // The purchase uses the product id of the current details; if there are none, no buy
            // is requested.
            payViewModel.currentProductDetails?.let {
                billingViewModel.buyOneTimeProduct(it.productId)
            }
        }
    }
}
