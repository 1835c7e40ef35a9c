/*
 * Builds a Compose upgrade screen with three stacked parts: a gradient header with a close button,
 * logo and title; a purchase section; and a scrolling feature comparison list below. The purchase
 * section keeps its own remembered state for the chosen plan, the payment method and the agreement
 * checkbox. PlanOptionCard and PaymentOption only display a selection and report taps back through
 * onClick, so the state stays in the caller. The upgrade button reads that state and passes the
 * payment key and the plan key to onPurchase, but only after the checkbox is ticked. The
 * comparison table is laid out by PrivilegeHeader and PrivilegeRow, which split each row in the
 * same 2:1:1 width ratio.
 */
package app.vip

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalronex.coordinatemap.R

/**
 * Comparison entries in display order, internal so the whole module can read them. PrivilegeRow
 * reads each entry through name, isFreeTier and isVipTier.
 */
internal val features: List<PrivilegeFeature> = listOf(
    PrivilegeFeature("去除广告", false, true),
    PrivilegeFeature("Excel文件导入导出", false, true),
    PrivilegeFeature("多点路径规划导航", false, true),
    PrivilegeFeature("kml,ovkml导入导出", true, true),
    PrivilegeFeature("dxf格式导入导出", true, true),
    PrivilegeFeature("星图卫星地图", false, true),
    PrivilegeFeature("更多图标样式", false, true),
    PrivilegeFeature("生成大幅影像图", false, true),
    PrivilegeFeature("自定义字段导入", false, true)
)

/**
 * 带功能对比表的VIP升级页面
 */
@Composable
fun VipUpgradeScreenWithComparison(
    onPurchase: (paymentMethod: String, plan: String) -> Unit = { _, _ -> },
    onClose: () -> Unit = {},
    isVip: Boolean = false,
    onSetVip: () -> Unit = {}
) {
    // Created on every recomposition and always used as the upgrade button's background, whether
    // or not the agreement is ticked.
    val buttonGradient = Brush.horizontalGradient(
        listOf(Color(0xFFFDEB71), Color(0xFFF8D800))
    )

    // Fills the screen, so the LazyColumn's weight(1f) below gets whatever height the header and
    // purchase section leave over.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF5F5F5))
    ) {
        // 顶部标题区域
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(Color(0xFF64B5F6), Color(0xFF1976D2))))
                .windowInsetsPadding(WindowInsets.statusBars)
                .padding(bottom = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            // TopStart pins the close button to the corner while the rest of the Box stays centred.
            // The status bar inset on the Box keeps it below the system bar.
            IconButton(
                onClick = onClose,
                modifier = Modifier.align(Alignment.TopStart),
                content = VipUpgradeComposables.closeButtonLambda
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The padding comes before size, so the 32dp top gap sits outside the 80dp circle
                // and is not clipped with it.
                Image(
                    painter = painterResource(R.mipmap.logo),
                    contentDescription = "VIP Icon",
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .size(80.dp)
                        .clip(CircleShape)
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = "升级为尊贵会员",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // These values are held with remember, so they survive recompositions. They start
            // again at unchecked, "year" and "wechat" when this part is composed anew, which also
            // makes onPurchase("wechat", "year") the default outcome.
            var agreed by remember { mutableStateOf(false) }
            var selectedPlan by remember { mutableStateOf("year") }
            var paymentMethod by remember { mutableStateOf("wechat") }
            val uriHandler = LocalUriHandler.current
            val context = LocalContext.current

            // 价格选项
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // isSelected comes from comparing strings against selectedPlan, so at most one
                // card is highlighted. Tapping a card writes its key, and the recomposition then
                // moves the highlight.
                PlanOptionCard(
                    title = "年度会员",
                    price = "¥36",
                    suffix = "/年",
                    isSelected = selectedPlan == "year",
                    isRecommended = false,
                    onClick = { selectedPlan = "year" },
                    modifier = Modifier.weight(1f)
                )
                // Only this card passes isRecommended = true, so it alone shows the top-right
                // badge.
                PlanOptionCard(
                    title = "永久会员",
                    price = "¥98",
                    suffix = "永久",
                    isSelected = selectedPlan == "forever",
                    isRecommended = true,
                    onClick = { selectedPlan = "forever" },
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 支付选项
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Works the same way as the plan cards: each option compares its own key with
                // paymentMethod and writes that key when tapped.
                PaymentOption(
                    label = "支付宝",
                    iconRes = R.mipmap.ic_alipay,
                    selected = paymentMethod == "alipay",
                    onClick = { paymentMethod = "alipay" },
                    modifier = Modifier.weight(1f)
                )
                PaymentOption(
                    label = "微信支付",
                    iconRes = R.mipmap.ic_wechat,
                    selected = paymentMethod == "wechat",
                    onClick = { paymentMethod = "wechat" },
                    modifier = Modifier.weight(1f)
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // 协议勾选
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Bound to agreed, which decides both whether the purchase goes through and what
                // colour the button text is.
                Checkbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it }
                )
                // The string annotation is pushed before the styled span and removed by pop()
                // after it. Only the underlined agreement words carry the "URL" tag, and the
                // leading plain text does not.
                val agreementText = buildAnnotatedString {
                    append("我已阅读并同意 ")
                    pushStringAnnotation(tag = "URL", annotation = "https://docs.example/vip-agreement")
                    withStyle(
                        SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append("VIP用户协议")
                    }
                    // Closes the annotation range. Without it, any text appended later would also
                    // count as part of the link.
                    pop()
                }
                // 点击协议文字时打开对应链接
                ClickableText(
                    text = agreementText,
                    onClick = { offset ->
                        agreementText.getStringAnnotations("URL", offset, offset)
                            .firstOrNull()?.let { annotation ->
                                uriHandler.openUri(annotation.item)
                            }
                    }
                )
            }

            // 联系方式
            Text(
                text = "如有疑问，请联系QQ: 123456789",
                color = Color.Gray,
                fontSize = 12.sp
            )

            // 立即升级按钮
            Button(
                onClick = {
                    if (agreed) {
                        // Arguments go in the order (payment method, plan), for example ("alipay",
                        // "forever") after both alternatives are tapped.
                        onPurchase(paymentMethod, selectedPlan)
                    } else {
                        // The button stays enabled while the agreement is unchecked. A tap shows
                        // this short Toast instead of calling onPurchase.
                        Toast.makeText(context, "请先同意VIP用户协议", Toast.LENGTH_SHORT).show()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth(0.85f)
                    .height(52.dp)
                    .background(buttonGradient, RoundedCornerShape(50)),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent
                ),
                contentPadding = PaddingValues()
            ) {
                // Only the label colour shows the agreement state: black once ticked, 70% alpha
                // white before.
                Text(
                    text = "立即升级",
                    color = if (agreed) Color.Black else Color.White.copy(alpha = 0.7f),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // The admin button ("管理员设置") is shown only to admins; it opens the set-VIP screen.
            if (isVip) {
                // This spacer and button appear only when isVip is true. The button just forwards
                // taps to onSetVip.
                Spacer(modifier = Modifier.height(12.dp))
                TextButton(onClick = onSetVip, content = VipUpgradeComposables.textButtonLambda)
            }
        }

        // 功能对比表
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) {
            // The header and all rows are composed together as one item (a card), so they scroll as
            // one block in list order.
            item(content = VipUpgradeComposables.itemLambda)
        }
    }
}

/**
 * 功能对比表头
 */
@Composable
internal fun PrivilegeHeader() {
    // Splits the width 2:1:1 to match PrivilegeRow, so the headings sit over their columns. At
    // 360dp wide that is 180dp, 90dp and 90dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "功能权益",
            modifier = Modifier.weight(2f),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "普通用户",
            modifier = Modifier.weight(1f),
            color = Color.Gray,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Text(
            text = "VIP会员",
            modifier = Modifier.weight(1f),
            color = Color(0xFFF8D800),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * 功能对比行
 */
@Composable
internal fun PrivilegeRow(feature: PrivilegeFeature) {
    // Uses the same 2:1:1 weights as PrivilegeHeader. The 12dp vertical padding gives each row its
    // spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = feature.name,
            modifier = Modifier.weight(2f),
            color = Color.DarkGray,
            fontSize = 15.sp
        )
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The free-tier column always shows an icon: a tinted check when isFreeTier is true,
            // and a light grey cross otherwise.
            if (feature.isFreeTier) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "支持",
                    tint = MaterialTheme.colorScheme.primary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "不支持",
                    tint = Color.LightGray
                )
            }
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // When isVipTier is false, the weighted Box still takes its quarter of the row but
            // stays empty, so the other columns do not move.
            if (feature.isVipTier) {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "VIP支持",
                    tint = Color(0xFFF8D800)
                )
            }
        }
    }
}

/**
 * 支付方式选项
 */
@Composable
private fun PaymentOption(
    label: String,
    iconRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The selected option gets the theme's primary colour and a 2dp border. Unselected ones get a
    // 1dp light grey border.
    val borderColor = if (selected) MaterialTheme.colorScheme.primary else Color.LightGray
    // The border is drawn before clip, and clickable comes after clip, so the ripple stays inside
    // the rounded corners. Padding is applied last, so the padded area also counts as part of the
    // tap target.
    Row(
        modifier = modifier
            .border(if (selected) 2.dp else 1.dp, borderColor, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = label,
            modifier = Modifier.size(32.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = label,
            color = Color.DarkGray,
            fontSize = 16.sp
        )
    }
}

/**
 * 价格选项
 */
@Composable
private fun PlanOptionCard(
    title: String,
    price: String,
    suffix: String,
    isSelected: Boolean,
    isRecommended: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Selection changes the border colour, the border width (2dp or 1dp), the background tint and
    // the price colour together.
    val borderColor = if (isSelected) Color(0xFFD32F2F) else Color.LightGray
    val backgroundColor = if (isSelected) Color(0xFFFFF5F5) else Color.White
    // Background is applied after clip, so the tint fills only the rounded shape. Padding comes
    // after clickable, so the whole card reacts to taps.
    Box(
        modifier = modifier
            .border(if (isSelected) 2.dp else 1.dp, borderColor, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The badge is aligned TopEnd inside the Box's 12dp padding. It sits on top of the centred
        // content and does not push it down.
        if (isRecommended) {
            Text(
                text = "推荐",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .background(Color(0xFFD32F2F), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White,
                fontSize = 10.sp
            )
        }
        // Stacks title, price and suffix in a centred column. Only the price changes colour with
        // selection.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = title,
                color = Color.DarkGray,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = price,
                color = if (isSelected) Color(0xFFD32F2F) else Color.DarkGray,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = suffix,
                color = Color.Gray,
                fontSize = 12.sp
            )
        }
    }
}
