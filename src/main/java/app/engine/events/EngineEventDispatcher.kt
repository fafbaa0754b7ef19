/*
 * Keeps a list of ZoomEngine listeners, adding each one at most once, and forwards idle and update
 * events to them in the order they were added.
 */
package app.engine.events

import com.otaliastudios.zoom.ZoomEngine
import com.otaliastudios.zoom.ZoomEngine.Listener

class EngineEventDispatcher(private val engine: ZoomEngine) {
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        // The equality-based contains check keeps duplicates out, so each listener gets one call
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun notifyListeners() {
        listeners.forEach { it.onIdle(engine) }
    }

    fun notifyStateChanged() {
        // matrix is read again for each listener inside the loop.
        listeners.forEach { it.onUpdate(engine, engine.matrix) }
    }
}
