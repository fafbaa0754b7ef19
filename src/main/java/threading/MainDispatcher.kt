package threading

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Main dispatchers.
 */
sealed class MainDispatcher : MainCoroutineDispatcher()
