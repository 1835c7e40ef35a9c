/*
 * Creates a ViewModel by reflection through its public no-argument constructor, and turns each
 * failure it catches into a RuntimeException that names the class.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

object  ViewModelCreator {

    fun <T : ViewModel?> create(modelClass: Class<T>): T{
        val declaredConstructor: Constructor<T>
        declaredConstructor = try {
            modelClass.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
        // A non-public constructor is rejected up front rather than made accessible, so private or
        // internal constructors fail here.
        if (!Modifier.isPublic(declaredConstructor.modifiers)) {
            throw RuntimeException("Cannot create an instance of $modelClass")
        }
        return try {
            declaredConstructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
