/*
 * Holds ready-made composable lambdas for two dialogs: a membership upgrade prompt and a camera
 * permission request. Each public val only calls a private builder, and each builder emits a
 * single Text or a Column of Text. The button lambdas take a RowScope receiver so they fit
 * row-based content slots, while the title and body lambdas are plain composables. Because they
 * are vals on an object, every call site gets the same shared lambda instance.
 */
package app.zallera

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object MainMapsComposables {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, and it puts the
     * RowScope extension builder in scope.
     */
    val upgradeNowButtonLambda: @Composable RowScope.() -> Unit = {
        buildUpgradeNowButton()
    }

    val laterButtonLambda: @Composable RowScope.() -> Unit = {
        buildLaterButton()
    }

    val upgradeMembershipTextLambda: @Composable () -> Unit = {
        buildUpgradeMembershipText()
    }

    val featureListLambda: @Composable () -> Unit = {
        buildFeatureList()
    }

    val agreeButtonLambda: @Composable RowScope.() -> Unit = {
        buildAgreeButton()
    }

    val refuseButtonLambda: @Composable RowScope.() -> Unit = {
        buildRefuseButton()
    }

    val requestCameraTextLambda: @Composable () -> Unit = {
        buildRequestCameraText()
    }

    val cameraPermissionTextLambda: @Composable () -> Unit = {
        buildCameraPermissionText()
    }

    @Composable
    private fun buildUpgradeMembershipText() {
        Text("升级会员，解锁全部功能", fontWeight = FontWeight.Medium) // 字体加粗，但非粗体
    }

    @Composable
    private fun buildCameraPermissionText() {
        Text("水印相机需要使用相机权限，用于拍摄带有坐标、时间、地点等水印信息的照片。拍摄的照片仅保存在您的设备中，不会上传或用于其他用途。")
    }

    // 按钮内容
    @Composable
    private fun RowScope.buildUpgradeNowButton() {
        // The literal is ARGB with an FF alpha byte, so it is fully opaque; this is the only
        // button label here with its own color, and the others keep the theme's content color.
        Text("立即升级", color = Color(0xFFD32F2F))
    }

    @Composable
    private fun RowScope.buildAgreeButton() {
        Text("同意")
    }

    @Composable
    private fun RowScope.buildLaterButton() {
        Text("暂不需要")
    }

    @Composable
    private fun buildFeatureList() {
        // These values equal Column's defaults, so the lines stack from the top and are
        // left-aligned.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "¥36/年 或 ¥98永久，即可享受：")
            // Only the price line is set apart by this 8dp gap; the feature lines below have no
            // spacing between them.
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "✅ 去除所有广告")
            Text(text = "✅ Excel文件导入导出")
            Text(text = "✅ 多点路径规划导航")
            Text(text = "✅ 星图卫星地图")
            Text(text = "✅ 更多图标样式")
            Text(text = "✅ 生成大幅影像图")
            Text(text = "✅ 自定义字段导入")
        }
    }

    @Composable
    private fun buildRequestCameraText() {
        Text("申请使用相机权限", fontWeight = FontWeight.Medium) // 字体稍粗
    }

    @Composable
    private fun RowScope.buildRefuseButton() {
        Text("拒绝")
    }
}
