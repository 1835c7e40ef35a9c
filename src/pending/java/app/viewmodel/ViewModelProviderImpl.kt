/*
 * Returns the ViewModel stored under a key, or creates one through the factory and stores it. The
 * whole lookup-or-create runs under one lock, so two calls through this provider with the same key
 * can't both create an instance.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel.internal.SynchronizedObject
import app.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

internal class ViewModelProviderImpl(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val defaultExtras: CreationExtras,
) {
    private val lock = SynchronizedObject()

    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass),
    ): T {
        synchronized(lock) {
            @Suppress("UNCHECKED_CAST")
            val viewModel = store[key]
            when {
                // A stored instance of the requested class is reused and an OnRequeryFactory is
                // notified; a missing entry or one of another class is replaced.
                modelClass.isInstance(viewModel) -> {
                    (factory as? ViewModelProvider.OnRequeryFactory)?.onRequery(viewModel!!)
                    return viewModel as T
                }

                else -> {
                    // The new instance gets a copy of the default extras plus the store key under
                    // VIEW_MODEL_KEY.
                    val mutableExtras = MutableCreationExtras(defaultExtras)
                    mutableExtras[ViewModelProvider.VIEW_MODEL_KEY] = key
                    return ViewModelCreator.create(factory, modelClass, mutableExtras)
                        .also { store.put(key, it) }
                }
            }
        }
    }
}
