/*
 * Acts as a ViewModelProvider.Factory that ignores the creation extras and delegates to
 * ViewModelCreator, so only public no-argument constructors work.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory{

    override fun <T: ViewModel>create(modelClass: KClass<T>, extras: CreationExtras): T {
        return ViewModelCreator.create<T>(modelClass.java);
    }
}
