package il.co.jaldaza.cemeterynavigation.android

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class OkHttpCaller(private val timeoutSeconds: Long?) : HttpCaller {

    /**
     * The client is built once per caller and reused by every request.
     */
    private val client = OkHttpClient.Builder().apply {
        // With a null timeout, OkHttp's default timeouts apply.
        if (timeoutSeconds != null) {
            connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        }
    }.build()

    override suspend fun request(data: HttpCaller.RequestData): HttpCaller.Response {
        return OkHttpCallerResponse(client.newCall(createRequest(data)).awaitResponse())
    }
}
