package threading

import app.coroutine2.Dispatcher

/**
 * Main dispatchers.
 */
sealed class MainDispatcher : Dispatcher()
