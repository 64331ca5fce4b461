package com.elrifen.home.model

import com.elrifen.home.business.logger.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Catches exceptions a launched coroutine leaves unhandled and logs them under the launcher's tag,
 * so a failing task does not crash the app.
 */
class GlobalCoroutineExceptionHandler(private val tag: String) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.addLog(tag, "Coroutine failed: $exception")
    }
}
