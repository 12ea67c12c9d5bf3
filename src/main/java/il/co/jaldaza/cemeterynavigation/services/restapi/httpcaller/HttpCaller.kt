/*
 * Describes one request as RequestData, with an optional form or multipart body. A multipart file
 * part takes its bytes from a BytesSource and may report upload progress. The status code is a
 * plain property while body reads suspend, so a caller can check the status before deciding to
 * read or cancel.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller

/**
 * Sends one plain HTTP request and hands back the response with its body still unread; the
 * platform supplies the implementation through [HttpCallerCreator].
 */
interface HttpCaller {
    suspend fun request(data: RequestData): Response

    /**
     * A null body sends none, as for GET and DELETE.
     */
    class RequestData(
        val method: String,
        val url: String,
        val headers: Map<String, String>,
        val body: CallerBody?,
    )

    /**
     * Sealed, so a when over a body needs no else branch.
     */
    sealed class CallerBody {
        /** URL-encoded form fields. */
        class Form(val form: Map<String, String>) : CallerBody()

        /** Form fields plus one file part, sent as multipart/form-data. */
        class Multipart(val formParts: Map<String, String>, val filePart: FilePart) : CallerBody()
    }

    class FilePart(
        val key: String,
        val filename: String,
        val contentType: String,
        val bytes: BytesSource,
        val progressListener: ProgressListener?,
    )

    /**
     * Only the in-memory array source exists, so a when over BytesSource has a single case.
     */
    sealed class BytesSource {
        class Array(val bytesArray: ByteArray) : BytesSource()
    }

    interface ProgressListener {
        /** Bytes of the file part sent so far. */
        fun onBytesProgress(bytes: Long)
    }

    interface Response {
        val statusCode: Int

        suspend fun readBodyString(): String

        suspend fun readBodyBytes(): ByteArray

        /** Drops a body nobody is going to read. */
        fun cancel()
    }
}
