/*
 * Runs HTTP requests described by the shared `RequestData` type on OkHttp, suspending the
 * coroutine until the reply arrives. Each caller owns one client whose connect, read and write
 * timeouts all take the given seconds, or stay at OkHttp defaults when null. `createRequest` maps
 * method, headers and body onto an OkHttp Request. Form bodies become URL-encoded forms, and
 * multipart bodies become form-data carrying one file part streamed with progress. `awaitResponse`
 * turns OkHttp's asynchronous callback into a suspension and ties call cancellation to coroutine
 * cancellation.
 */
package il.co.jaldaza.cemeterynavigation.android

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class OkHttpCaller(private val timeoutSeconds: Long?) : HttpCaller {

    private val client = OkHttpClient.Builder().apply {
        if (timeoutSeconds != null) {
            connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        }
    }.build()

    override suspend fun request(data: HttpCaller.RequestData): HttpCaller.Response {
        // `awaitResponse` resumes for any HTTP status, so error statuses still come back as a
        // response. Only transport failures surface as `IOException`.
        return OkHttpCallerResponse(client.newCall(createRequest(data)).awaitResponse())
    }
}

internal fun createRequest(data: HttpCaller.RequestData): Request {
    val builder = Request.Builder().url(data.url)

    // Method names match only in upper case. GET and DELETE send no body even if one is given,
    // while POST and PUT throw when the body is missing.
    when (data.method) {
        "GET" -> builder.get()
        "POST" -> builder.post(createRequestBody(data.body ?: throw IllegalArgumentException("POST must have body.")))
        "PUT" -> builder.put(createRequestBody(data.body ?: throw IllegalArgumentException("PUT must have body.")))
        "DELETE" -> builder.delete()
        else -> throw IllegalArgumentException("Unsupported request method: ${data.method}")
    }

    data.headers.forEach {
        builder.addHeader(it.key, it.value)
    }
    return builder.build()
}

private fun createRequestBody(body: HttpCaller.CallerBody): RequestBody = when (body) {
    is HttpCaller.CallerBody.Form -> {
        FormBody.Builder().also { builder ->
            body.form.forEach { builder.add(it.key, it.value) }
        }.build()
    }

    is HttpCaller.CallerBody.Multipart -> {
        MultipartBody.Builder().also { builder ->
            builder.setType(MultipartBody.FORM)
            body.formParts.forEach { builder.addFormDataPart(it.key, it.value) }

            body.filePart.let { filePart ->
                val bytesSource = filePart.bytes
                // The file bytes are wrapped in a stream whose length is the array size, which
                // gives an exact content length and lets the upload report progress.
                val fileRequestBody = when(bytesSource) {
                    is HttpCaller.BytesSource.Array -> {
                        val byteArray = bytesSource.bytesArray
                        InputStreamRequestBody(
                            contentType = filePart.contentType.toMediaTypeOrNull(),
                            inputStream = ByteArrayInputStream(byteArray),
                            contentLength = byteArray.size.toLong(),
                            listener = filePart.progressListener
                        )
                    }
                }

                builder.addFormDataPart(
                    name = filePart.key,
                    filename = filePart.filename,
                    body = fileRequestBody
                )
            }
        }.build()
    }
}

private fun escapeUnicodeCharacters(text: String): String {
    val escapedString = StringBuilder()
    for (char in text) {
        if (char.code <= 0x7F) {
            escapedString.append(char)
        } else {
            escapedString.append(String.format("\\u%04x", char.code))
        }
    }
    return escapedString.toString()
}

/**
 * Cancelling the coroutine cancels the OkHttp call. The call then fails with an `IOException`,
 * which `onFailure` drops because the continuation is already cancelled.
 */
internal suspend fun Call.awaitResponse(): Response = suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation {
        this.cancel()
    }

    enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (cont.isCancelled) return // do not resume coroutine if it's cancelled
            cont.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // The response is handed over with its body still open for the caller to read.
            cont.resume(response)
        }
    })
}
