/*
 * Calls a ViewModelProvider.Factory through the newest create overload it implements, and falls
 * back to older overloads when a factory lacks the newer one.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

internal object ViewModelCreator {

    fun <T : ViewModel> create(
        factory: ViewModelProvider.Factory,
        modelClass: KClass<T>,
        extras: CreationExtras
    ): T {
        try {
            // 先尝试调用新的 KClass 版本
            return factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            // Each AbstractMethodError step drops to an older overload: first create(Class,
            // extras), then create(Class) without extras.
            try {
                // 如果新版本不存在，尝试调用旧的 Java Class 版本
                @Suppress("DEPRECATION")
                return factory.create(modelClass.java, extras)
            } catch (e: AbstractMethodError) {
                // 如果连旧版本都不存在，退回最基础的 create(Class)
                @Suppress("DEPRECATION")
                return factory.create(modelClass.java)
            }
        }
    }
}
