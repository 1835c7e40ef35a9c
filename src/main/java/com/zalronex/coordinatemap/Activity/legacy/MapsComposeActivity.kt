/*
 * Shows a list of five base map styles, marks the one stored in preferences, and returns the
 * tapped index to the caller as the activity result. onCreate reads the stored index into
 * selectedMapStyle and fills mapTypeNames before setContent runs, and both are Compose state, so
 * the list reads them during composition. A tap goes through confirmMapStyle. For index 4 without
 * VIP it opens the upgrade screen and stays open. Otherwise it sets RESULT_OK with the index and
 * finishes. The choice is not written back to preferences here; the caller receives it through the
 * result.
 */
package com.zalronex.coordinatemap.Activity.legacy

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.zalronex.coordinatemap.DataModel.Common.SpUtils
import com.zalronex.coordinatemap.R
import com.zalronex.coordinatemap.Vip.VipUpgradeActivity

import app.map.util.MapConstants

/**
 * Deprecation warnings are silenced for the whole class, which covers the direct status and
 * navigation bar color setters used in onCreate.
 */
@Suppress("DEPRECATION")
class MapsComposeActivity : ComponentActivity() {
    // 地图类型名称列表
    private val mapTypeNames = mutableStateListOf<String>()
    /**
     * Holds an index into mapTypeNames and starts at 0 until onCreate overwrites it. In the shown
     * code only onCreate sets it, so the highlight shows the stored style rather than following
     * taps.
     */
    private val selectedMapStyle = mutableIntStateOf(0)

    /**
     * Draws one tappable row whose background, border, dot color, font weight and trailing check
     * all depend on selected.
     */
    @Composable
    private fun MapTypeRow(
        name: String,
        selected: Boolean,
        requiresVip: Boolean,
        onClick: () -> Unit
    ) {
        // Colors fade over 220 ms when selected changes instead of switching at once.
        val bgColor by animateColorAsState(
            if (selected) Color(0xFFE7F4FF) else Color.White,
            animationSpec = tween(220),
            label = "map_row_bg"
        )
        val strokeColor by animateColorAsState(
            Color(if (selected) 0xFF3E95D9 else 0xFFDCE4EC),
            animationSpec = tween(220),
            label = "map_row_border"
        )
        // Draws a border by layering shapes: the outer 16 dp clip is filled with the stroke color,
        // 1 dp padding insets it, and the inner 15 dp clip (16 minus 1) keeps the corners
        // concentric. Because clickable comes after the inner clip, the ripple stays inside the
        // inner shape.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(strokeColor)
                .padding(1.dp)
                .clip(RoundedCornerShape(15.dp))
                .background(bgColor)
                .clickable { onClick() }
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selection dot
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .clip(CircleShape)
                    .background(Color(if (selected) 0xFF1D83CF else 0xFFAAB8C7))
            )
            // Weight 1f makes the name take all leftover width, which pushes the badge and check
            // slot to the end of the row.
            Text(
                text = name,
                modifier = Modifier.weight(1f).padding(start = 10.dp),
                color = Color(0xFF243A4C),
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
                fontFamily = FontFamily.SansSerif
            )
            // The 999 dp radius is larger than half the badge height, so the badge is drawn as a
            // pill.
            if (requiresVip) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(Color(0xFFFFE4BE))
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "VIP",
                        color = Color(0xFF9A5A00),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
            }
            if (selected) {
                // Unspecified tint keeps the mipmap's own colors instead of recoloring it.
                Icon(
                    painter = painterResource(R.mipmap.check_64px),
                    contentDescription = "已选中",
                    modifier = Modifier.size(20.dp),
                    tint = Color.Unspecified
                )
            } else {
                // An empty 20 dp box stands in for the check icon, so the name's width and the
                // badge's position are the same on selected and unselected rows.
                Box(modifier = Modifier.size(20.dp))
            }
        }
    }

    @Composable
    private fun MapsComposeContent() {
        val headerBrush = Brush.verticalGradient(
            listOf(
                Color(0xFF0A4D8C),
                Color(0xFF1673B7),
                Color(0xFF1EA0C9)
            )
        )
        // The surface uses the same color as the content panel, so the panel's rounded top corners
        // blend into it.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFFF3F7FB)
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Top header with gradient background
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(headerBrush)
                        .statusBarsPadding()
                        .padding(start = 10.dp, top = 4.dp, end = 10.dp, bottom = 20.dp)
                ) {
                    // Decorative circles
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 8.dp, end = 18.dp)
                            .size(92.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.13f))
                    )
                    // A second, smaller translucent circle sits at the bottom end and is inset 56
                    // dp, so it does not stack on the top one.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(end = 56.dp)
                            .size(58.dp)
                            .clip(CircleShape)
                            .background(Color.White.copy(alpha = 0.18f))
                    )
                    Column {
                        Row(
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Finishing without setResult leaves the default RESULT_CANCELED for
                            // the caller.
                            IconButton(onClick = { finish() }) {
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = null,
                                    tint = Color.White
                                )
                            }
                            // Title
                            Text(
                                text = "地图选择",
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = FontFamily.SansSerif
                            )
                        }
                        // Subtitle
                        Text(
                            text = "为当前工程选择底图风格",
                            modifier = Modifier.padding(start = 14.dp, top = 6.dp),
                            color = Color.White.copy(alpha = 0.9f),
                            fontSize = 14.sp,
                            fontFamily = FontFamily.SansSerif
                        )
                    }
                }
                // Content panel overlapping the header
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .navigationBarsPadding()
                        .offset(y = (-10).dp)
                        .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                        .background(Color(0xFFF3F7FB))
                        .padding(horizontal = 14.dp, vertical = 14.dp)
                ) {
                    // A small section label above the list, with letter spacing.
                    Text(
                        text = "可选地图",
                        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
                        color = Color(0xFF375A74),
                        fontSize = 13.sp,
                        fontFamily = FontFamily.SansSerif,
                        letterSpacing = 1.sp
                    )
                    // Fills the rest of the panel, so the rows scroll if they do not fit.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        // A row's position is both its selection key and the value returned. For
                        // example, tapping the third row passes 2 to confirmMapStyle. The
                        // hard-coded 4 for the badge matches the check in confirmMapStyle.
                        itemsIndexed(mapTypeNames) { index, name ->
                            MapTypeRow(
                                name = name,
                                selected = getSelectedMapStyle() == index,
                                requiresVip = index == 4,
                                onClick = { confirmMapStyle(index) }
                            )
                            // A spacer follows every row, including the last one.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 启用 edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // A transparent status bar lets the header gradient show behind it, and disabling light
        // status bars keeps the icons white against the dark blue.
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        // The navigation bar takes the app's window background color resource.
        window.navigationBarColor = ContextCompat.getColor(this, R.color.windowBackground)
        // Falls back to 0 when no value has been stored. If a stored value lies outside 0 to 4, no
        // row matches it, so none is highlighted.
        setSelectedMapStyle(getSharedPreferences("spfmaps", MODE_PRIVATE).getInt("mapstyle", 0))
        // Runs before setContent, so the first composition already has all five names.
        loadMapTypeNames()
        setContent {
            // System back does the same as the header arrow and leaves the result as canceled.
            BackHandler { finish() }
            MapsComposeContent()
        }
    }

    /**
     * Clearing first means repeated calls cannot duplicate entries. The list order defines the
     * indices 0 to 4 that are returned as results.
     */
    private fun loadMapTypeNames() {
        mapTypeNames.clear()
        mapTypeNames.addAll(
            listOf("高德矢量地图", "高德卫星图", "腾讯卫星图", "天地图卫星图", "星图卫星图")
        )
    }

    /**
     * Reading intValue inside composition subscribes that composition to changes in the index.
     */
    private fun getSelectedMapStyle(): Int = selectedMapStyle.intValue

    private fun setSelectedMapStyle(style: Int) {
        selectedMapStyle.intValue = style
    }

    // The last map style is VIP only; other users are sent to the upgrade page
    private fun confirmMapStyle(style: Int) {
        // Any VIP value of 0 or below counts as non-VIP, and only index 4 is gated. This screen
        // stays open under the upgrade screen, so the user can return and pick again.
        if (SpUtils.getVip() <= 0 && style == 4) {
            startActivity(Intent(this, VipUpgradeActivity::class.java))
        } else {
            // The index goes in an extra keyed by MapConstants.mapName. setResult must come before
            // finish, or the caller would not receive it.
            val result = Intent()
            result.putExtra(MapConstants.mapName, style)
            setResult(RESULT_OK, result)
            finish()
        }
    }
}
