/*
 * Builds the profile and settings tab in Compose: a fixed title above a scrolling column that
 * holds a header card, a user ID line and a list of tappable setting rows. MainMineScreen reads
 * userId, isVip, balance and vipExpireDate from MineViewModel, and ProHeaderCard uses isVip to
 * choose the subscribed or unsubscribed view. Each of those two views ends in a gradient pill that
 * starts PayActivity or PointsListActivity. SettingsItem draws each row and shows either a value
 * text or a trailing arrow, depending on whether a value is passed. billingViewModel may be null;
 * the subscription row then does nothing when tapped.
 */
package com.elrevan.coloryz

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrevan.coloryz.ui.theme.black2
import com.elrevan.coloryz.ui.theme.black9
import com.elrevan.coloryz.ui.theme.buttonEnd
import com.elrevan.coloryz.ui.theme.buttonStart
import com.elrevan.coloryz.ui.theme.myFont
import com.elrevan.coloryz.ui.theme.white
import com.elrevan.coloryz.viewModel.MineViewModel
import com.elrevan.googleplay.BillingViewModel
import com.elrevan.googleplay.activity.EmailLoginActivity

/**
 * The caller's modifier goes only on the outer column, so caller padding or insets wrap both the
 * title and the scrolling list.
 */
@Composable
fun MainMineScreen(
    modifier: Modifier = Modifier,
    billingViewModel: BillingViewModel?,
    mineViewModel: MineViewModel
) {
    // The same context reads the package info and starts every activity opened from this screen.
    val context = LocalContext.current
    // versionName is nullable, so the version row calls toString() on it; a null becomes the text
    // "null", which still counts as a non-empty value.
    val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    // Only the inner column scrolls, so the title stays pinned while the card and rows move under
    // it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp) // 全局统一左右边距
    ) {
        Text(
            text = stringResource(R.string.tab_setting),
            modifier = Modifier.padding(top = 14.dp, bottom = 10.dp),
            color = black2,
            fontSize = 22.sp,
            fontFamily = FontFamily(myFont)
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {    // 1. Pro 会员卡片
            // The card sits inside the scrolling column, so its height comes from its aspect ratio
            // rather than from the screen height.
            ProHeaderCard(mineViewModel)
            Spacer(modifier = Modifier.height(24.dp)) // 区域间距

            // 2. Settings 标题
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.More_info),
                    color = black9,
                    fontSize = 14.sp
                )
                Text(
                    text = "ID:${mineViewModel.userId}",
                    color = black9,
                    fontSize = 14.sp
                )
            }

            // 3. 功能列表
            SettingsItem(R.mipmap.icon_sub_manage, stringResource(R.string.Subscription_Management)) {
                // Because of the safe call, a null billingViewModel leaves the row visible and
                // clickable, but a tap only shows the ripple.
                billingViewModel?.openPlayStoreSubscriptions()
            }
            SettingsItem(R.mipmap.icon_terms, stringResource(R.string.Terms_of_Use)) {
                // The Terms row and the Privacy row share one launcher and differ only in the
                // integer argument: 1 here and 2 in the next row.
                XYActivity.launchActivity(context, 1)
            }
            SettingsItem(R.mipmap.icon_privacy, stringResource(R.string.Privacy_Policy)) {
                XYActivity.launchActivity(context, 2)
            }
            // This is the only row that passes a value, so it shows the version text instead of
            // the arrow, and its empty lambda makes a tap do nothing.
            SettingsItem(R.mipmap.icon_version, stringResource(R.string.Current_Version), versionName.toString()) { }
            SettingsItem(R.mipmap.icon_history_login, stringResource(R.string.History_Login)) {
                // The extra key has to match the name EmailLoginActivity reads; here it is always
                // sent as false.
                context.startActivity(Intent(context, EmailLoginActivity::class.java).apply {
                    putExtra("isSetTcView", false)
                })
            }

            // The trailing gap lets the last row scroll clear of the bottom edge instead of
            // stopping flush against it.
            Spacer(modifier = Modifier
                .height(40.dp)
                .navigationBarsPadding())
        }
    }
}

@Composable
private fun ProHeaderCard(model: MineViewModel) {
    // The column above gives unbounded height, so the card takes the full width and its height
    // comes from the ratio: for example, 328dp wide gives 328 / 1.78 ≈ 184dp tall.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .aspectRatio(1.78f)
    ) {
        // 背景图填充整个卡片
        Image(
            painter = painterResource(R.mipmap.image_mine_bg),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )

        // isVip picks one of the two left-side views. The non-VIP view takes 65% of the card
        // width and the VIP view takes 55%, which leaves the right part of the background image
        // visible.
        Row(
            modifier = Modifier
                .fillMaxSize(),
            verticalAlignment = Alignment.Top
        ) {
            // --- 左侧内容：VIP 权益 ---
            if (model.isVip){
                // The balance is shown as the points count, and the nullable expiry date is passed
                // on unchanged.
                ProIsVipView(model.balance, model.vipExpireDate)
            }else{
                ProNotVipView()
            }
        }
    }
}
/**
 * 没有订阅的部分
 */
@Composable
private fun ProNotVipView(){
    // The context is captured here because the click lambda runs outside composition and cannot
    // read LocalContext itself.
    val context = LocalContext.current
    // The 0.65 width fraction is a share of the card's Row, and the 16dp padding is applied inside
    // that share.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.65f)
            .fillMaxHeight()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center
    ) {
        // 权益列表
        Column {
            Text(
                text = stringResource(R.string.mine_text1),
                color = white,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(10.dp))
            // The list is rebuilt on each recomposition because stringResource has to be read
            // inside the composable, and this keeps the text in step with locale changes.
            val points = listOf(
                stringResource(R.string.mine_text2),
                stringResource(R.string.mine_text3),
                stringResource(R.string.mine_text4),
                stringResource(R.string.mine_text5)
            )
            points.forEach { point ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The 4dp dot uses the same 60% alpha white as the bullet text, so the two
                    // read as one unit.
                    Box(modifier = Modifier.size(4.dp).clip(CircleShape).background(white.copy(alpha = 0.6f)))
                    // The leading space separates the text from the dot, and maxLines 1 with an
                    // ellipsis keeps long translations from wrapping inside the narrow 65% column.
                    Text(
                        text = " $point",
                        color = white.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                        modifier = Modifier.padding(vertical = 1.dp),
                        lineHeight = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

        }

        // The button Text below gets a fixed 34dp height with a 34sp line height, so one line sits
        // roughly centred vertically. Because clickable comes before padding, the ripple and
        // gradient cover the 15dp side padding as well.
        Spacer(modifier = Modifier.height(10.dp))
        // 按钮
        Text(
            text = stringResource(R.string.mine_text6),
            color = white,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 34.sp,
            modifier = Modifier
                .height(34.dp)
                .background(
                    Brush.horizontalGradient(colors = listOf(buttonStart, buttonEnd)),
                    RoundedCornerShape(30.dp)
                )
                .clickable { context.startActivity(Intent(context, PayActivity::class.java)) }
                .padding(horizontal = 15.dp)
        )
    }
}
/**
 * 订阅后的部分
 */
@Composable
private fun ProIsVipView(myPoints:Int,expirationDate:String?){
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth(0.55f)
            .fillMaxHeight()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = stringResource(R.string.mine_text7),
            color = white,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
        // weight(1f) gives this row all the height left over by the other children, so the title
        // is pushed to the top and the date and button to the bottom. The Center arrangement then
        // has no spare space to act on.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.mipmap.icon_mine_point),
                contentDescription = null
            )
            Text(
                text = "$myPoints",
                color = white,
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 10.dp)
            )
        }

        // format uses the default locale, and if the resource holds a %s placeholder, a null date
        // is printed as the text "null".
        Text(
            text = stringResource(R.string.mine_text8).format(expirationDate),
            color = white.copy(alpha = 0.6f),
            fontSize = 12.sp,
            lineHeight = 14.sp
        )

        // This button uses the same pill styling as the one in the unsubscribed view, but with
        // 13sp text, and it opens the points purchase list instead of PayActivity.
        Spacer(modifier = Modifier.height(10.dp))
        // 按钮
        Text(
            text = stringResource(R.string.Buy_Points),
            color = white,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 34.sp,
            modifier = Modifier
                .height(34.dp)
                .background(
                    Brush.horizontalGradient(colors = listOf(buttonStart, buttonEnd)),
                    RoundedCornerShape(30.dp)
                )
                .clickable { context.startActivity(Intent(context, PointsListActivity::class.java)) }
                .padding(horizontal = 15.dp)
        )
    }
}
/**
 * Surface with onClick makes the whole rounded row clickable and clips the ripple to the 8dp
 * corners. The 6dp vertical padding sits outside the Surface, so neighbouring rows end up 12dp
 * apart.
 */
@Composable
private fun SettingsItem(iconRes: Int, title: String, value: String = "", onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp), // 列表项间距
        shape = RoundedCornerShape(8.dp),
        color = white,
        shadowElevation = 0.5.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed black tint replaces the icon's own colours, so each mipmap acts as a shape
            // mask.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Black
            )
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) lets the title take the free width, which pushes the value or arrow to
            // the trailing edge and keeps long titles from overlapping it.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = black2,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Only an empty string selects the arrow; the version row's "1.0", or even "null",
            // counts as non-empty and is shown as text.
            if (value.isNotEmpty()) {
                Text(
                    text = value,
                    color = black9,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            } else {
                Icon(
                    painter = painterResource(R.mipmap.icon_more_youjiantou),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.LightGray
                )
            }
        }
    }
}
