/*
 * Holds fixed Compose slot contents for the picture activity: a start icon, dialog titles and body
 * texts, and button labels. Each piece is built once as a private lambda and exposed through a
 * getter that returns that same stored instance. Labels meant for buttons take a RowScope
 * receiver, which matches the content slot of Material3 buttons, while titles and texts are plain
 * composables.
 */
package app.camera

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalronex.coordinatemap.R

// Shared slot contents for the icon, dialogs and dialog buttons of the picture activity.
object PictureActivitySingletonsKt {
    /**
     * Loads the icon from mipmap resources, draws it at 26 dp, and passes the string as its
     * accessibility content description.
     */
    private val startIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(R.mipmap.start),
            "开始导图",
            Modifier.size(26.dp)
        )
    }
    private val helpTitleLambda: @Composable () -> Unit = {
        Text(
            "帮助"
        )
    }
    /**
     * Unlike the other texts, which are literals, this body comes from string resources, so it
     * follows the app's resource qualifiers such as locale.
     */
    private val helpTextLambda: @Composable () -> Unit = {
        Text(
            stringResource(
                R.string.pic_help
            )
        )
    }
    /**
     * The RowScope receiver lets this be passed directly as a button's content lambda.
     */
    private val memberConfirmLambda: @Composable RowScope.() -> Unit = {
        Text(
            "升级会员"
        )
    }
    private val memberDismissLambda: @Composable RowScope.() -> Unit = {
        Text(
            "取消"
        )
    }
    private val memberTitleLambda: @Composable () -> Unit = {
        Text(
            "帮助"
        )
    }
    private val memberTextLambda: @Composable () -> Unit = {
        Text(
            "该功能仅支持会员用户"
        )
    }
    private val warningConfirmLambda: @Composable RowScope.() -> Unit = {
        Text(
            "继续"
        )
    }
    private val warningTitleLambda: @Composable () -> Unit = {
        Text(
            "警告"
        )
    }
    private val warningDismissLambda: @Composable RowScope.() -> Unit = {
        Text(
            "取消"
        )
    }
    private val helpConfirmLambda: @Composable RowScope.() -> Unit = {
        Text(
            "确定"
        )
    }

    /**
     * Returning the stored lambda means every read yields the same object, whereas a lambda
     * written inside the getter would be a new instance on each access.
     */
    val startIcon: @Composable () -> Unit
        get() = startIconLambda

    val helpTitle: @Composable () -> Unit
        get() = helpTitleLambda

    val helpText: @Composable () -> Unit
        get() = helpTextLambda

    val memberConfirm: @Composable RowScope.() -> Unit
        get() = memberConfirmLambda

    val memberDismiss: @Composable RowScope.() -> Unit
        get() = memberDismissLambda

    val memberTitle: @Composable () -> Unit
        get() = memberTitleLambda

    val memberText: @Composable () -> Unit
        get() = memberTextLambda

    val warningConfirm: @Composable RowScope.() -> Unit
        get() = warningConfirmLambda

    val warningTitle: @Composable () -> Unit
        get() = warningTitleLambda

    val warningDismiss: @Composable RowScope.() -> Unit
        get() = warningDismissLambda

    /**
     * Pairs with helpTitle and helpText as the help dialog's confirm label.
     */
    val helpConfirm: @Composable RowScope.() -> Unit
        get() = helpConfirmLambda
}
