package app.engine.events

import app.logging.ZoomEngine
import app.logging.ZoomEngine.ZoomListener

/**
 * Listeners are kept in insertion order and each is called once per notify.
 */
class EngineEventDispatcher(private val engine: ZoomEngine) {
    private val listeners = mutableListOf<ZoomListener>()

    fun addListener(listener: ZoomListener) {
        // Skips a listener already present, so it is never notified twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun notifyListeners() {
        listeners.forEach { it.onEngineChanged(engine) }
    }

    fun notifyStateChanged() {
        // currentState() is called again for each listener inside the loop.
        listeners.forEach { it.onStateChanged(engine, engine.currentState()) }
    }
}
