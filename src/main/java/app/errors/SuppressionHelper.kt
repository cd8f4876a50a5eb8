/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, so the call quietly does nothing when that method is not found; createDelegate
 * simply hands back the shared default Random.
 */
package app.errors

import java.lang.reflect.Method

open class SuppressionHelper {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createDelegate(): kotlin.random.Random {
        return kotlin.random.Random.Default
    }

    private object SuppressedMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            // The lookup needs both the name and exactly one Throwable parameter, and it runs only
            // once, when the nested object is first touched.
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            getSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}
