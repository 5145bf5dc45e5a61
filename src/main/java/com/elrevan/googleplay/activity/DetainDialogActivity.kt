/*
 * Shows a subscription retention dialog, which the static check method launches at most once per
 * day for each value of the guide flag. initView reads the isGuide extra and picks the node string
 * that is passed to the billing flow. It hides the main layouts and reveals them after a delayed
 * scale animation, while a ten-minute countdown runs. Labels are filled once the shared billing
 * lifecycle publishes product details. Button taps send purchase or restore requests through the
 * view model and the lifecycle, whose observed events close the dialog on VIP or show a toast.
 * Every finish also asks the lifecycle to finish its parent activity.
 */
package com.elrevan.googleplay.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.app.statistics.AppsflyerUtil
import com.elrevan.googleplay.BillingApp
import com.elrevan.googleplay.BillingClientLifecycle
import com.elrevan.googleplay.BillingViewModel
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.GooglePlayUtil
import com.elrevan.googleplay.R
import com.elrevan.googleplay.Storage
import com.elrevan.googleplay.bean.RequestError
import com.elrevan.googleplay.databinding.GgActivityDetainDialogBinding

class DetainDialogActivity :
    BaseActivity<GgActivityDetainDialogBinding>(GgActivityDetainDialogBinding::inflate) {

    /**
     * Scoped to this activity; its buyEvent delivers the flow params that initListener forwards to
     * the shared lifecycle.
     */
    private lateinit var billingViewModel: BillingViewModel
    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * Null until the published list contains the plan's google_product_id, and while null the
     * continue button does nothing.
     */
    private var selectProductDetail: ProductDetails? = null
    private var isGuide = false
    /**
     * Set by the restore tap so the checkVipEvent observer can tell a non-VIP restore result from
     * other checks; cleared after the toast.
     */
    private var isRestore = false
    /**
     * The initial value is overwritten in initView before any purchase can use it.
     */
    private var fatherNode = "guide"

    override fun initView() {
        isGuide = intent.getBooleanExtra("isGuide", false)
        if (isGuide) {
            fatherNode = "guide_pay_detain"
        } else {
            fatherNode = "main_pay_detain"
        }
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        billingViewModel = ViewModelProvider(this, factory).get(BillingViewModel::class.java)
        // Shared through the application, so the application class must be BillingApp or this cast
        // throws ClassCastException.
        billingClientLifecycle = (application as BillingApp).billingClientLifecycle

        // Top and bottom use INVISIBLE so they keep their layout space and nothing shifts when
        // they are shown; bg stays GONE until the animation ends, which gates the back key.
        viewBinding.bg.visibility = View.GONE
        viewBinding.topLayout.visibility = View.INVISIBLE
        viewBinding.saveLayout.visibility = View.GONE
        viewBinding.bottomLayout.visibility = View.INVISIBLE

        val anim = AnimationUtils.loadAnimation(mContext, R.anim.scale)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            // Swaps the lottie view for the real content once the scale animation on saveLayout
            // completes.
            override fun onAnimationEnd(animation: Animation?) {
                viewBinding.lottieView.visibility = View.GONE
                viewBinding.bg.visibility = View.VISIBLE
                viewBinding.topLayout.visibility = View.VISIBLE
                viewBinding.bottomLayout.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // After 1300 ms saveLayout appears and runs the scale animation whose end reveals the
        // rest.
        viewBinding.saveLayout.postDelayed({
            viewBinding.saveLayout.visibility = View.VISIBLE
            viewBinding.saveLayout.startAnimation(anim)
        }, 1300L)
        // 10 * 60 * 1000 = 600000 ms, a ten-minute countdown.
        viewBinding.countDown.start(10 * 60 * 1000L)
    }

    override fun initListener() {
        // Runs each time the lifecycle publishes product details, recomputing every label from the
        // current plan data.
        billingClientLifecycle.subProductWithProductDetails.observe(
            this,
            Observer<List<ProductDetails>> { productDetailList ->
                val planData = GooglePlayDataUtil.getWanliuPlanData(mContext, isGuide)
                if (planData != null) {
                    // Discount percent in integer math, e.g. original 100, price 30 gives (100 -
                    // 30) * 100 / 100 = 70; an original_price of zero throws ArithmeticException.
                    val ratio =
                        (planData.original_price - planData.price) * 100 / planData.original_price
                    viewBinding.ratio.text = ratio.toString()
                    // If no product matches, the labels keep their defaults and the continue
                    // button stays inert.
                    selectProductDetail =
                        productDetailList
                            .firstOrNull { productDetails -> planData.google_product_id == productDetails.productId }
                    selectProductDetail?.let {
                        it.subscriptionOfferDetails?.let { list ->
                            if (list.size > 0) {
                                val offerId = list[0].offerId
                                // A non-empty offerId on the first offer selects show_name,
                                // otherwise name; the part before "#" is the title and the part
                                // after is a format for the pay info.
                                val nameParts = if (!offerId.isNullOrEmpty()) {
                                    planData.show_name.split("#")
                                } else {
                                    planData.name.split("#")
                                }
                                if (nameParts.isNotEmpty()) {
                                    viewBinding.name.text = nameParts[0]
                                }
                                // explain holds the offer text before "#" and the base-plan text
                                // after it, e.g. "Try free#Subscribe" gives "Try free" with an
                                // offer and "Subscribe" without; an empty explain leaves the
                                // button text alone.
                                val split = planData.explain.split("#")
                                if (planData.explain.isNotEmpty()) {
                                    if (!offerId.isNullOrEmpty()) {
                                        viewBinding.continueBtn.text = split[0]
                                    } else {
                                        if (split.size > 1) {
                                            viewBinding.continueBtn.text = split[1]
                                        } else {
                                            viewBinding.continueBtn.text = ""
                                        }
                                    }
                                }
                                val pricingPhases =
                                    list[0].pricingPhases.pricingPhaseList
                                // With several phases, e.g. an introductory phase followed by the
                                // recurring one, the second phase's price is shown; a single phase
                                // is used as is.
                                val pricingPhase = if (pricingPhases.size > 1) {
                                    pricingPhases[1]
                                } else {
                                    pricingPhases[0]
                                }
                                // Micros are divided by 1,000,000 as a Float, e.g. 4990000 gives
                                // 4.99. The result is passed with 2 to getBigDecimal and prefixed
                                // by the currency code and a space.
                                val formattedPrice =
                                    pricingPhase.priceCurrencyCode + " " + GooglePlayUtil.getBigDecimal(
                                        pricingPhase.priceAmountMicros / 1000000f,
                                        2
                                    )
                                if (nameParts.size > 1) {
                                    viewBinding.payInfo.visibility = View.VISIBLE
                                    // nameParts[1] and description are format strings that receive
                                    // the formatted price.
                                    viewBinding.payInfo.text = String.format(nameParts[1], formattedPrice)
                                }
                                viewBinding.yj.text =
                                    String.format(planData.description, formattedPrice)
                            }
                        }
                    }
                }
            }
        )


        // Every event dismisses the loading dialog; VIP logs af_subscribe and closes, while a
        // non-VIP result only toasts when a restore started it.
        billingClientLifecycle.checkVipEvent.observe(
            this,
            Observer<String> {
                dismissLoadingDialog()
                if (GooglePlayDataUtil.isVip(mContext)) {
                    AppsflyerUtil.logEvent(mContext, "af_subscribe")
                    finish()
                } else if (isRestore) {
                    isRestore = false
                    dismissLoadingDialog()
                    Toast.makeText(mContext, getString(R.string.no_orders), Toast.LENGTH_LONG).show()
                }
            }
        )

        billingClientLifecycle.requestError.observe(
            this,
            Observer<RequestError> {
                // Only errors raised from onPurchasesUpdated are reported here; others are ignored
                // by this screen.
                if (it.requestMethod == "onPurchasesUpdated") {
                    dismissLoadingDialog()
                    Toast.makeText(mContext, it.errorMsg, Toast.LENGTH_LONG).show()
                }
            }
        )

        billingViewModel.buyEvent.observe(this, Observer<BillingFlowParams> {
            // Page type 1 marks the guide flow and 2 the main flow, matching the choice of
            // fatherNode.
            val pageType = if (isGuide) 1 else 2
            billingClientLifecycle.launchBillingFlow(this, it, pageType, fatherNode)
        })

        viewBinding.continueBtn.setOnClickListener {
            selectProductDetail?.let {
                showLoadingDialog(this, getString(R.string.loading))
                val productId = it.productId
                // Uses the same offer test as the labels, so the purchase matches the button text
                // shown.
                billingViewModel.buyBasePlans(productId, isOffer())
            }
        }
        // The result arrives through checkVipEvent, where isRestore picks the "no orders" toast.
        viewBinding.restoreBtn.setOnClickListener {
            showLoadingDialog(this, getString(R.string.loading))
            isRestore = true
            billingClientLifecycle.queryPurchases()
        }
        viewBinding.closeBtn.setOnClickListener {
            finish()
        }
        viewBinding.useBtn.setOnClickListener {
            val intent = Intent(this, PrivacyActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("xy_type", 1)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        viewBinding.ppBtn.setOnClickListener {
            val intent = Intent(this, PrivacyActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("xy_type", 2)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * True only when the first subscription offer has a non-empty offerId; no product, no offers
     * or an empty list give false.
     */
    private fun isOffer(): Boolean {
        selectProductDetail?.let {
            it.subscriptionOfferDetails?.let { list ->
                if (list.size > 0) {
                    return !list[0].offerId.isNullOrEmpty()
                }
            }
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        viewBinding.countDown.stop()
    }

    /**
     * Back closes the dialog only after the content is revealed; before that, and for any other
     * key, it returns false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewBinding.bg.visibility == View.VISIBLE) {
                finish()
                return true
            }
        }
        return false
    }

    /**
     * Every close path, including the close button, back and a VIP result, runs
     * finishParentActivity(true) before the activity finishes.
     */
    override fun finish() {
        billingClientLifecycle.finishParentActivity(true)
        super.finish()
    }

    companion object {
        /**
         * The key is the yyyy-MM-dd date plus "-true" or "-false", so the guide and main flows are
         * tracked separately. Returns true only when the dialog is launched.
         */
        fun check(context: Context, isGuide: Boolean): Boolean {
            //每天只弹出一次
            if (Storage.getBoolean(
                    context,
                    GooglePlayUtil.getTime("yyyy-MM-dd") + "-" + isGuide
                )
            ) {
                return false
            }
            //为0说明没有挽留定价
            val wanliuId: Int = GooglePlayDataUtil.getWanliuId(context, isGuide)
            if (wanliuId == 0) {
                return false
            }
            // Saved only after a plan id is found, so a day without a plan does not use up that
            // day's showing, while a launch counts even if closed at once.
            Storage.saveBoolean(
                context,
                GooglePlayUtil.getTime("yyyy-MM-dd") + "-" + isGuide,
                true
            )
            val intent = Intent(context, DetainDialogActivity::class.java)
            intent.putExtra("isGuide", isGuide)
            context.startActivity(intent)
            return true
        }
    }

}
