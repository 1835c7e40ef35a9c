/*
 * Supplies the fixed pieces of UI, icons and text labels, that the waypoint editing screen places
 * into button, dialog and label slots. One object holds each piece as a composable lambda field,
 * and each field forwards to a private composable function that draws an Icon or a Text with a
 * hard-coded Chinese string. Fields whose lambdas take a RowScope receiver go into row-shaped
 * content slots, and the rest take no receiver. Nothing here holds state, so the fields can be
 * read in any order.
 */
package app.roomdata

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.zalronex.coordinatemap.R
import d2.a_2
import e2.b_2

/**
 * Composable lambdas shared by the waypoint editing screen.
 */
internal object WaypointComposableSingletons {
    /**
     * Each val holds one lambda, created once when the object is initialized, so every caller gets
     * the same instance. Each lambda only calls its private content function below, so appearance
     * changes belong there.
     */
    val backButton: @Composable () -> Unit = { backButtonContent() }
    val newFileButton: @Composable () -> Unit = { newFileButtonContent() }
    val saveButton: @Composable () -> Unit = { saveButtonContent() }
    val waypointNameLabel: @Composable () -> Unit = { waypointNameLabelContent() }
    val waypointDescriptionLabel: @Composable () -> Unit = { waypointDescriptionLabelContent() }
    /**
     * Lambdas with a RowScope receiver fit slots declared as RowScope.() -> Unit, such as a
     * material3 Button's content. The others fit plain composable slots such as a dialog title or
     * body.
     */
    val fetchButton: @Composable RowScope.() -> Unit = { fetchButtonContent() }
    val addFieldButton: @Composable RowScope.() -> Unit = { addFieldButtonContent() }
    val exitButton: @Composable RowScope.() -> Unit = { exitButtonContent() }
    val cancelButton: @Composable RowScope.() -> Unit = { cancelButtonContent() }
    /**
     * exitDialogTitle shows the same literal as exitButton, and cancelButton, dialogCancel and
     * secondaryCancel share one literal too. Each is still a separate function, so editing one
     * label leaves the others unchanged.
     */
    val exitDialogTitle: @Composable () -> Unit = { exitDialogTitleContent() }
    val unsavedPrompt: @Composable () -> Unit = { unsavedPromptContent() }
    /**
     * placeholder and spacer call functions with empty bodies, so passing either into a slot emits
     * nothing there.
     */
    val placeholder: @Composable () -> Unit = { placeholderContent() }
    val dialogCancel: @Composable RowScope.() -> Unit = { dialogCancelContent() }
    val dialogConfirm: @Composable RowScope.() -> Unit = { dialogConfirmContent() }
    val secondaryCancel: @Composable RowScope.() -> Unit = { secondaryCancelContent() }
    val spacer: @Composable () -> Unit = { spacerContent() }
    val closeButton: @Composable RowScope.() -> Unit = { closeButtonContent() }
    val iconPickerTitle: @Composable () -> Unit = { iconPickerTitleContent() }

    @Composable
    private fun backButtonContent() {
        // contentDescription gives accessibility services a label for the icon; no visible text is
        // drawn beside it.
        Icon(
            imageVector = b_2.a(a_2.a),
            contentDescription = "返回",
            tint = Color.j(),
        )
    }
    @Composable
    private fun newFileButtonContent() {
        Icon(
            imageVector = f2.a_2.a(d2.b_2.a_2.a),
            contentDescription = "新建文件",
            tint = Color.j(),
        )
    }
    @Composable
    private fun waypointNameLabelContent() {
        Text(text = "点名")
    }
    @Composable
    private fun waypointDescriptionLabelContent() {
        Text(text = "描述")
    }
    @Composable
    private fun RowScope.fetchButtonContent() {
        Text(text = "获取")
    }
    @Composable
    private fun RowScope.addFieldButtonContent() {
        Text(text = "添加字段")
    }
    @Composable
    private fun RowScope.exitButtonContent() {
        Text(text = "退出")
    }
    @Composable
    private fun RowScope.cancelButtonContent() {
        Text(text = "取消")
    }
    @Composable
    private fun exitDialogTitleContent() {
        Text(text = "退出")
    }
    @Composable
    private fun unsavedPromptContent() {
        Text(text = "数据尚未保存是否退出")
    }
    @Composable
    private fun placeholderContent() {
    }
    @Composable
    private fun RowScope.dialogCancelContent() {
        Text(text = "取消")
    }
    @Composable
    private fun RowScope.dialogConfirmContent() {
        Text(text = "确定")
    }
    @Composable
    private fun RowScope.secondaryCancelContent() {
        Text(text = "取消")
    }
    @Composable
    private fun spacerContent() {
    }
    @Composable
    private fun RowScope.closeButtonContent() {
        Text(text = "关闭")
    }
    @Composable
    private fun iconPickerTitleContent() {
        Text(text = "选择图标")
    }
    @Composable
    private fun saveButtonContent() {
        // Unlike the two ImageVector icons above, this icon loads a bitmap from the app's mipmap
        // resources through painterResource, so it depends on the imported R class.
        Icon(
            painter = painterResource(R.mipmap.ic_save_white_36dp),
            contentDescription = "保存",
            tint = Color.i(),
        )
    }
}
