/*
 * Reads HTTP header lines from a buffered source up to a blank line, with one shared budget across
 * all reads.
 */
package net.selrelio

import okhttp3.Headers
import okio.BufferedSource

class HeadersReader(private val source: BufferedSource) {
    private var limit = HTTP_HEADER_LIMIT.toLong()

    fun readHeaders(): Headers {
        val result = Headers.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) break
            result.add(line)
        }
        return result.build()
    }

    fun readLine(): String {
        val line = source.readUtf8LineStrict(limit)
        // Each line read, including the blank terminator, shrinks the remaining limit, so later
        // lines get less room.
        limit -= line.length.toLong()
        return line
    }

    companion object {
        /** Upper bound on the total number of characters read for header lines. */
        private const val HTTP_HEADER_LIMIT = 256 * 1024
    }
}
