/*
 * Writes tagged messages to Android's log, gated by one level that every instance shares, and
 * records each written message and its tag as the latest in shared state. The Values methods join
 * their arguments with spaces first.
 */
package app.logging

import android.util.Log

class TagLogger private constructor(private val tag: String) {
    companion object Factory {
        /**
         * Shared by all loggers: a call passes when this level is at most its own, so DEBUG (3)
         * lets INFO (4) and WARN (5) through.
         */
        private var level = Log.DEBUG
        private var lastMessage: String? = null
        private var lastTag: String? = null

        fun create(tag: String): TagLogger {
            return TagLogger(tag)
        }
    }

    private fun isLoggable(minLevel: Int): Boolean {
        return level <= minLevel
    }

    private fun formatMessage(minLevel: Int, vararg values: Any?): String {
        return if (isLoggable(minLevel)) {
            values.joinToString(separator = " ")
        } else {
            ""
        }
    }

    fun info(message: String) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, message)
            lastMessage = message
            lastTag = tag
        }
    }

    fun infoValues(vararg data: Any?) {
        val message = formatMessage(Log.INFO, *data)
        info(message)
    }

    fun debugValues(vararg data: Any?) {
        val message = formatMessage(Log.DEBUG, *data)
        info(message)
    }

    fun warn(message: String) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message)
            lastMessage = message
            lastTag = tag
        }
    }

    fun warnValues(vararg data: Any?) {
        val message = formatMessage(Log.WARN, *data)
        warn(message)
    }

}
