/*
 * Wraps an OkHttp Response as an HttpCaller.Response, reading the body on the IO dispatcher so the
 * blocking read leaves the calling thread; cancel closes the response.
 */
package il.co.jaldaza.cemeterynavigation.android

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

internal class OkHttpCallerResponse(
    private val okHttpResponse: Response
): HttpCaller.Response {

    override val statusCode: Int
        get() = okHttpResponse.code


    override suspend fun readBodyString() = withContext(Dispatchers.IO) {
        // A null body yields an empty string instead of null.
        okHttpResponse.body?.string() ?: ""
    }

    override suspend fun readBodyBytes() =
        withContext(Dispatchers.IO) { okHttpResponse.body?.bytes() ?: byteArrayOf() }

    override fun cancel() {
        okHttpResponse.close()
    }
}
