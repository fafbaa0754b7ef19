/*
 * Finds Throwable's addSuppressed and getSuppressed methods by reflection once, when the nested
 * object is first used, and calls addSuppressed only if it was found. createStrategy returns the
 * default Random, and subclasses may override both methods.
 */
package app.exception

import java.lang.reflect.Method
import kotlin.random.Random

/**
 * 런타임에 있으면 Throwable.addSuppressed 를 리플렉션으로 호출합니다.
 */
open class SuppressionHelper{

    private object SuppressedMethods {
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }

    open fun createStrategy(): Random {
        return Random.Default
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found nothing, the call is skipped and no error is raised.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

}
