/*
 * Shows a bottom-anchored dialog where the user picks a points pack from Play Billing products and
 * starts a purchase. PointsPayDialog holds the chosen product id in remembered state, seeded from
 * currentProductId. It draws one ItemView per product in a single-row grid. Each ItemView finds
 * its plan by google_product_id to show a points count and price label, and reports taps back as a
 * product id. The buy button turns the selected id back into a ProductDetails and passes it to
 * onPay.
 */
package com.elrevan.coloryz.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.android.billingclient.api.ProductDetails
import com.elrevan.coloryz.R
import com.elrevan.coloryz.XYActivity
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.utils.Utils
import com.elrevan.coloryz.views.ButtonView
import com.elrevan.googleplay.bean.PlanBean

/**
 * onDismiss runs from both the back press and the close icon. onPay gets null when the selected id
 * matches no product, for example when currentProductId is stale and the user never tapped a cell.
 */
@Composable
fun PointsPayDialog(
    show: Boolean,
    points: Int,
    productList: List<ProductDetails>,
    planList: List<PlanBean.PlanData>?,
    currentProductId: String,
    onDismiss: () -> Unit,
    onPay :(ProductDetails?) -> Unit,
) {

    // This return comes before remember. So when show goes false the selection state leaves
    // composition, and the next showing starts again from currentProductId. The isNullOrEmpty
    // check also smart-casts planList to non-null, which lets the grid call findLast on it without
    // a safe call.
    if (!show || productList.isEmpty() || planList.isNullOrEmpty()) return
    val context = LocalContext.current

    // remember has no key, so a new currentProductId passed in while the dialog stays shown does
    // not change the selection.
    val selectProductId = remember { mutableStateOf(currentProductId) }

    // Tapping outside does not close the dialog; only back or the close icon do. Turning off the
    // platform default width lets the inner Box span the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {

        // The full-size Box with BottomCenter alignment pins the Column to the bottom edge. Only
        // the top corners are rounded, so it reads as a sheet.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(color = white)
                    .padding(16.dp)
            ) {

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Text(
                            text = stringResource(R.string.Add_Points),
                            color = black2,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 20.sp
                        )
                        // String.format uses the device's default locale. The Your_Points resource
                        // is expected to hold a placeholder for the Int points value.
                        Text(
                            text = String.format(
                                stringResource(R.string.Your_Points),
                                points
                            ),
                            modifier = Modifier,
                            color = black9,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            lineHeight = 20.sp
                        )
                    }
                    // This icon calls the same onDismiss as the back press. It does not clear the
                    // selection itself; that only happens when show turns false.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null,
                        modifier = Modifier.clickable {
                            onDismiss.invoke()
                        },
                        tint = Color.LightGray
                    )
                }
                Spacer(
                    modifier = Modifier.height(20.dp)
                )

                // There is one column per product, so all products sit in a single row. For
                // example, 3 products give 3 equal columns sharing the width minus two 10dp gaps.
                // The early return guarantees at least one column.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(productList.size),
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(0.0.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ){
                    // Items are keyed by productId, so Compose requires every productId in
                    // productList to be unique.
                    items(
                        count = productList.size,
                        key = { i ->
                            productList[i].productId
                        }
                    ){
                        val item = productList[it]

                        // If several plans share a google_product_id, the last one wins. If none
                        // match, null is passed and ItemView leaves the price label empty.
                        ItemView(
                            item,
                            planList.findLast { planDataItem -> planDataItem.google_product_id == item.productId },
                            selectProductId.value
                        ){
                            // Here it is the product id reported by the tapped cell. Writing the
                            // state recomposes the grid, so every cell re-checks whether it is
                            // selected.
                            selectProductId.value = it
                        }

                    }
                }

                Spacer(modifier = Modifier.height(14.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(id = R.mipmap.icon_points_pay_waring),
                        contentDescription = null
                    )
                    Spacer(
                        modifier = Modifier.width(5.dp)
                    )
                    // A single line with an ellipsis keeps the warning row one line high, however
                    // long the translated message is.
                    Text(
                        text = stringResource(R.string.points_dialog_message),
                        modifier = Modifier,
                        color = black9,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

                Spacer(modifier = Modifier.height(14.dp))

                // The button is always enabled. The selected id is looked up again in productList
                // at tap time, so onPay receives the current ProductDetails or null.
                ButtonView(
                    enabled = true, showIcon = false,
                    text = stringResource(R.string.Buy_Points),
                    onClick = {
                        onPay(productList.findLast { it.productId == selectProductId.value })
                    }
                )

                Spacer(modifier = Modifier.height(14.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.I_accept_the),
                        color = black9,
                        fontSize = 12.sp
                    )
                    // Only the Points_Terms text is clickable. It opens XYActivity with argument
                    // 3, using the context read at the top of PointsPayDialog.
                    Text(
                        text = stringResource(R.string.Points_Terms),
                        modifier = Modifier.clickable {
                            XYActivity.launchActivity(context, 3)
                        },
                        color = black9,
                        fontSize = 12.sp
                    )
                }

            }
        }
    }

}

/**
 * Draws one selectable product cell. Its points and price come from planBean, and its selected
 * look comes from comparing selectProductId with item.productId.
 */
@Composable
fun ItemView(item: ProductDetails,planBean: PlanBean.PlanData?,selectProductId:String,onItemClick:(String) -> Unit) {

    // The currency code is shown only when a plan matched. It falls back to empty when there is no
    // plan or no one-time offer.
    val currencyCode = if (planBean == null) "" else item.oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""

    var price = ""
    if (planBean != null) {
        // Play reports prices in micros, so dividing by 1,000,000 gives the unit price. For
        // example, 4990000 micros becomes 4.99. A missing offer leaves amount null and price
        // empty.
        val amount = item.oneTimePurchaseOfferDetails?.priceAmountMicros?.toFloat()?.div(1000000f)
        amount?.let {
            // Utils.getBigDecimal is called with 2, and the result becomes the number shown after
            // the currency code, e.g. "4.99". The label is "USD4.99" with no space, since
            // currencyCode and price are joined directly.
            price = Utils.getBigDecimal(it, 2).toString()
        }
    }

    // aspectRatio 0.8 makes each cell taller than wide. For example, a 100dp-wide cell is 125dp
    // tall. The whole cell, not just the image, reports the tap.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(0.8f)
            .clickable {
                onItemClick.invoke(item.productId)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // The background switches between the selected and normal images on each recomposition.
        // FillWidth scales the image to the cell width, and the Column is drawn on top of it.
        Image(
            painter = painterResource(id = if (selectProductId == item.productId) R.mipmap.image_point_pay_bg_selected else R.mipmap.image_point_pay_bg_normal),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.mipmap.icon_points_pay),
                contentDescription = null
            )
            Spacer(
                modifier = Modifier.height(10.dp)
            )
            // The big number is the plan's points, not anything from ProductDetails.
            Text(
                text = planBean?.points.toString(),
                color = black2,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier.height(5.dp)
            )
            // This label is empty when no plan matched, because both parts are then empty strings.
            Text(
                text = currencyCode + price,
                color = black9,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }

}

@Preview
@Composable
fun PointsPayDialogPreview() {
}
