/*
 * Keeps the current InputType in Compose state; a returns its raw Int, such as 2 for Keyboard, and
 * setInputType replaces it.
 */
package app.inputtype

import androidx.compose.runtime.mutableStateOf

/**
 * 输入方式持有者。
 *
 * 维护当前阶段使用的 InputType 状态。
 */
class InputTypeHolder(
    initialInputType: InputType,
    private val context: (InputType) -> Boolean
) : InputTypeProvider {
    private val state = mutableStateOf(initialInputType)

    override fun a(): Int = state.value.value

    fun setInputType(inputType: InputType) {
        state.value = inputType
    }
}
