/*
 * Checks the billing module's rules against the config and store products the test back end
 * serves. It covers which plans each pay screen lists and which is the default, and how the pay
 * view model orders and selects store products. It also covers which offer token a purchase
 * carries, and that the retention offer opens at most once a day for each entry. Each test first
 * calls connectStore. The Backend rule gives every test fresh singletons and the app.server
 * property.
 */
package com.elrevan.coloryz

import android.app.Activity
import android.os.Looper
import com.android.billingclient.api.BillingFlowParams
import com.elrevan.coloryz.viewModel.PayViewModel
import com.elrevan.googleplay.BillingViewModel
import com.elrevan.googleplay.GooglePlayDataUtil
import com.elrevan.googleplay.activity.DetainDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the pay screens rest on: plan lists from the config, joining them with the store's products, offers, the retention day rule. */
@RunWith(RobolectricTestRunner::class)
class BillingRulesTest {
    /**
     * Order 0 runs the back end reset before any other rule, as that rule's own doc asks.
     */
    @get:Rule(order = 0)
    val backend = AppTestSupport.Backend()

    private val week = "coloryz_vip_week"

    @Test
    fun planListsFromTheConfig() {
        val app = connectStore()
        // Each plan is reduced to an id and is_default pair, so one assertion checks both the
        // order and which plan is the default.
        fun plans(isGuide: Boolean, isPoints: Boolean) = GooglePlayDataUtil.getPlanList(app, isGuide, isPoints)!!
            .map { it.id to it.is_default }
        // The guide list defaults to its third plan and the plain list to its second. The points
        // list has its own ids, 21 to 23.
        assertEquals(listOf(1 to 0, 2 to 0, 3 to 1), plans(isGuide = true, isPoints = false))
        assertEquals(listOf(1 to 0, 2 to 1, 3 to 0), plans(isGuide = false, isPoints = false))
        assertEquals(listOf(21 to 0, 22 to 1, 23 to 0), plans(isGuide = false, isPoints = true))
        // The retention plan depends on the entry: id 11 for the guide. The non-guide one is the
        // month offer product.
        assertEquals(11, GooglePlayDataUtil.getWanliuId(app, true))
        assertEquals("coloryz_vip_month_offer", GooglePlayDataUtil.getWanliuPlanData(app, false)!!.google_product_id)
        // The in-app list has an empty first entry ahead of the three points products. After the
        // config below is saved, only that empty entry remains.
        assertEquals(listOf("", "coloryz_points_100", "coloryz_points_500", "coloryz_points_1200"),
            GooglePlayDataUtil.getProductDetailInAppList(app))
        // a bad config: no plans, no retention offer
        GooglePlayDataUtil.saveConfigJson(app, "{\"settings\":{}}")
        assertNull(GooglePlayDataUtil.getPlanList(app, false, false))
        assertNull(GooglePlayDataUtil.getWanliuPlanData(app, true))
        assertEquals(listOf(""), GooglePlayDataUtil.getProductDetailList(app))
        // With no retention plan in the config, check reports false, so no offer is started.
        assertFalse(DetainDialogActivity.check(app, true))
    }

    @Test
    fun payViewModelJoinsStoreProductsInPlanOrderAndSelectsTheDefault() {
        val app = connectStore()
        val billing = app.billingClientLifecycle
        val subs = billing.subProductWithProductDetails.value!!
        val inapp = billing.inappProductWithProductDetails.value!!
        val vm = PayViewModel(app, isGuide = false, isPoints = false)
        // Products arrive in two batches: reversed, then mixed with in-app ones and repeated. The
        // result still lists each subscription once, in plan order, so the model both filters by
        // the plan list and ignores duplicates.
        vm.addGoogleProductList(subs.reversed())
        vm.addGoogleProductList(inapp + subs)
        assertEquals(listOf(week, "coloryz_vip_month", "coloryz_vip_year"), vm.myProductList.map { it.productId })
        // The plain list's default is plan id 2, the second in order, so month becomes the current
        // product.
        assertEquals("coloryz_vip_month", vm.currentProductDetails!!.productId)
        vm.updateCurrentPlanBean(vm.myProductList[2])
        assertEquals(3, vm.currentPlanBean!!.id)
        val points = PayViewModel(app, isGuide = false, isPoints = true)
        points.addGoogleProductList(inapp)
        assertEquals("coloryz_points_500", points.currentProductDetails!!.productId)
    }

    @Test
    fun billingViewModelTakesTheTrialOfferOnlyWhenAskedAndOneExists() {
        val app = connectStore()
        val vm = BillingViewModel(app)
        fun bought(buy: () -> Unit): BillingFlowParams.ProductDetailsParams? {
            // Cleared first, so a call that sets nothing leaves null, which the last assertion
            // relies on.
            vm.buyEvent.value = null
            buy()
            // Idling the main looper lets a value posted to buyEvent arrive before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            return vm.buyEvent.value?.productDetailsParamsList?.single()
        }
        // The store's offer tokens here read product:trial and product:base, so the token shows
        // which offer was chosen. Month has no trial, so asking for one leaves its token null.
        assertEquals("$week:trial", bought { vm.buyBasePlans(week, true) }!!.offerToken)
        assertEquals("$week:base", bought { vm.buyBasePlans(week, false) }!!.offerToken)
        assertNull(bought { vm.buyBasePlans("coloryz_vip_month", true) }!!.offerToken)
        assertEquals("coloryz_points_100", bought { vm.buyOneTimeProduct("coloryz_points_100") }!!.productDetails.productId)
        // A one-time product passed as a base plan produces no purchase at all.
        assertNull(bought { vm.buyBasePlans("coloryz_points_100") })
    }

    @Test
    fun retentionOfferShowsOnceADayForEachEntry() {
        connectStore()
        val screen = Robolectric.setupActivity(Activity::class.java)
        // The first check for an entry starts the offer, with isGuide false here, and returns
        // true. A second check the same day returns false, while the other entry still gets its
        // one showing.
        assertTrue(DetainDialogActivity.check(screen, false))
        assertEquals(false, nextStarted()!!.getBooleanExtra("isGuide", true))
        assertFalse(DetainDialogActivity.check(screen, false))
        assertTrue(DetainDialogActivity.check(screen, true))
        assertFalse(DetainDialogActivity.check(screen, true))
    }
}
