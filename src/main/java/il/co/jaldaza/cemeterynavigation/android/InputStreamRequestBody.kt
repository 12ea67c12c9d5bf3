/*
 * Streams an upload body from an `InputStream` into OkHttp's sink in chunks of up to 2048 bytes.
 * After each flushed chunk it reports the cumulative bytes sent to an optional listener. The
 * declared content length is returned as given, and `use` closes the stream once writing ends.
 */
package il.co.jaldaza.cemeterynavigation.android

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller

import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio

internal class InputStreamRequestBody(
    private val contentType: MediaType?,
    private val inputStream: InputStream,
    private val contentLength: Long,
    private val listener: HttpCaller.ProgressListener?
) : RequestBody() {

    override fun contentType(): MediaType? {
        return contentType
    }

    override fun contentLength(): Long {
        return contentLength
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        Okio.source(inputStream).use { source ->
            var totalBytesRead: Long = 0
            // Reporting 0 first signals the start before any chunk. For example, a 5000-byte
            // stream then reports 0, 2048, 4096 and 5000.
            listener?.onBytesProgress(0)
            var bytesRead: Long
            while (source.read(sink.buffer(), 2048).also { bytesRead = it } != -1L) {
                totalBytesRead += bytesRead
                sink.flush()
                listener?.onBytesProgress(totalBytesRead)
            }
        }
    }
}
