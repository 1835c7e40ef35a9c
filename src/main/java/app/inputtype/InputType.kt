/*
 * Wraps an Int as an input kind: 1 is Touch and 2 is Keyboard, and any other value prints as
 * Error.
 */
package app.inputtype

/**
 * 输入方式：触摸或键盘。
 */
@JvmInline
value class InputType(val value: Int) {

    override fun toString(): String = when (this) {
        Touch -> "Touch"
        Keyboard -> "Keyboard"
        else -> "Error"
    }

    companion object {
        val Touch = InputType(1)
        val Keyboard = InputType(2)
    }
}
