package app.map.dialog

import app.composition.ComposableLambdaKt
import app.graphics.gradient.Color
import app.icons.FilledIcons
import app.resources.PainterResources
import app.runtime.Composer
import app.runtime.ComposerTracing
import app.ui.components.ButtonScope
import app.ui.material.IconViews
import app.ui.material.Texts
import app.vectors.BackArrowIcon
import com.zalronex.coordinatemap.R

/**
 * Each property is built once when this object is initialized, so every caller gets the same
 * lambda instance.
 */
object ComposableSingletonsKt {
    /**
     * The integer key passed here is repeated in the matching function's traceEventStart call.
     * Keep the two equal when changing either.
     */
    val backIcon: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-2072055486, false, ::backIconContent)

    val saveIcon: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-197427719, false, ::saveIconContent)

    val pointNameLabel: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(1308277866, false, ::pointNameLabelContent)

    val descriptionLabel: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(1636418958, false, ::descriptionLabelContent)

    val exitButtonText: (ButtonScope, Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(995723023, false, ::exitButtonTextContent)

    val cancelButtonText: (ButtonScope, Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-412002927, false, ::cancelButtonTextContent)

    val exitDialogTitle: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-1522080170, false, ::exitDialogTitleContent)

    val unsavedExitMessage: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(2069024151, false, ::unsavedExitMessageContent)

    val emptyConfirmButton: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-1164000130, false, ::emptyConfirmButtonContent)

    val emptyDismissButton: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-1870596736, false, ::emptyDismissButtonContent)

    val pleaseWaitText: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(
                    1717773954,
                    false,
                    ::pleaseWaitTextContent
            )

    val emptyIconColorConfirmButton: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-332837080, false, ::emptyIconColorConfirmButtonContent)

    val closeButtonText: (ButtonScope, Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(2098948199, false, ::closeButtonTextContent)

    val iconColorTitle: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(520271916, false, ::iconColorTitleContent)

    /**
     * The body runs only when shouldExecute returns true. With changed = 2 the first argument is
     * false; with changed = 0 or 3 it is true. Bit 0 of changed is passed as the second argument
     * either way. When the body does not run, skipToGroupEnd is called instead, so every path
     * through this function reaches the composer.
     */
    private fun pointNameLabelContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                // Start and end are each guarded by isTraceInProgress, so events are only emitted
                // while tracing is on. The text after the key is the location reported to the
                // trace.
                ComposerTracing.traceEventStart(1308277866, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$1308277866.<anonymous> (OlWayComposeActivity.kt:705)")
            }
            // The arguments are positional and many share a type. A shifted argument would still
            // compile but land in the wrong parameter, so the order must match Texts.text exactly.
            Texts.text("\u70b9\u540d", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun descriptionLabelContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(1636418958, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$1636418958.<anonymous> (OlWayComposeActivity.kt:723)")
            }
            Texts.text("\u63cf\u8ff0", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun pleaseWaitTextContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(1717773954, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$1717773954.<anonymous> (OlWayComposeActivity.kt:820)")
            }
            Texts.text("\u8bf7\u7a0d\u5019", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun unsavedExitMessageContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(2069024151, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$2069024151.<anonymous> (OlWayComposeActivity.kt:782)")
            }
            Texts.text("\u6570\u636e\u5c1a\u672a\u4fdd\u5b58\u662f\u5426\u9000\u51fa", null, 0L, null, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * Lambdas that take a ButtonScope test mask 0x11 instead of 3. With changed = 16 the first
     * argument is false; with changed = 17 or 0 it is true.
     */
    private fun closeButtonTextContent(scope: ButtonScope, composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(2098948199, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$2098948199.<anonymous> (OlWayComposeActivity.kt:865)")
            }
            Texts.text("\u5173\u95ed", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun iconColorTitleContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(520271916, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$520271916.<anonymous> (OlWayComposeActivity.kt:842)")
            }
            Texts.text("\u8bbe\u7f6e\u56fe\u6807\u989c\u8272", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun exitButtonTextContent(scope: ButtonScope, composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(995723023, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$995723023.<anonymous> (OlWayComposeActivity.kt:788)")
            }
            Texts.text("\u9000\u51fa", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    /**
     * This body emits nothing between the two trace calls. The skip check and the trace key still
     * apply, so the key must stay in step with the property's.
     */
    private fun emptyConfirmButtonContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-1164000130, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-1164000130.<anonymous> (OlWayComposeActivity.kt:828)")
            }
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun exitDialogTitleContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-1522080170, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-1522080170.<anonymous> (OlWayComposeActivity.kt:781)")
            }
            // Shows the same text literal as exitButtonTextContent.
            Texts.text("\u9000\u51fa", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun emptyDismissButtonContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-1870596736, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-1870596736.<anonymous> (OlWayComposeActivity.kt:829)")
            }
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun saveIconContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-197427719, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-197427719.<anonymous> (OlWayComposeActivity.kt:685)")
            }
            // R.mipmap is generated from the project resources, so a renamed or removed image
            // makes this reference fail to compile.
            IconViews.iconFromPainter(PainterResources.painterResource(R.mipmap.ic_save_white_36dp, composer, 6), "\u4fdd\u5b58",
                    null, Color.saveIconTint(), composer,
                    androidx.compose.ui.graphics.painter.d_2.`$stable` or 0xc30, 4)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun backIconContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-2072055486, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-2072055486.<anonymous> (OlWayComposeActivity.kt:672)")
            }
            // Unlike saveIconContent, this draws a vector icon rather than a painter loaded from a
            // resource.
            IconViews.iconFromVector(BackArrowIcon.backArrow(FilledIcons), "\u8fd4\u56de", null, Color.backIconTint(),
                    composer, 3120, 4)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun emptyIconColorConfirmButtonContent(composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-332837080, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-332837080.<anonymous> (OlWayComposeActivity.kt:862)")
            }
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun cancelButtonTextContent(scope: ButtonScope, composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventStart(-412002927, changed, -1,
                        "com.zalronex.coordinatemap.Activity.online.ComposableSingletons\$OlWayComposeActivityKt.lambda\$-412002927.<anonymous> (OlWayComposeActivity.kt:793)")
            }
            Texts.text("\u53d6\u6d88", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 6, 0, 262142)
            if (ComposerTracing.isTraceInProgress()) {
                ComposerTracing.traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
