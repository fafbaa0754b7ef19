package net.selrelio

import fe.w_2
import app.io.g_2

class HeadersReader(private val source: g_2) {
    private var limit = HTTP_HEADER_LIMIT.toLong()

    fun readHeaders(): w_2 {
        val result = w_2.a_2()
        while (true) {
            val line = readLine()
            // An empty line ends the header block.
            if (line.isEmpty()) break
            result.c(line)
        }
        return result.f()
    }

    fun readLine(): String {
        val line = source.x(limit)
        // Lengths accumulate, so one budget covers all header lines together, not each line.
        limit -= line.length.toLong()
        return line
    }

    companion object {
        /** Upper bound on the total number of characters read for header lines. */
        private const val HTTP_HEADER_LIMIT = 256 * 1024
    }
}
