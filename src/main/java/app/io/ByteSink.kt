package app.io

import java.io.Closeable
import java.io.Flushable
import okio.Buffer
import okio.BufferedSink

/**
 * A destination to which bytes can be streamed.
 * Instances must be closed.
 */
interface ByteSink : Closeable, Flushable {
    fun buffer(): BufferedSink

    fun write(
        source: Buffer,
        byteCount: Long,
    )

    override fun flush()

    override fun close()
}
