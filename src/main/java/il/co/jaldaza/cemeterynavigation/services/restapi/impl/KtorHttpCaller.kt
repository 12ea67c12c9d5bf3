/*
 * Builds a Ktor request from a generic request description (URL, method string, optional form or
 * multipart body, headers), runs it on one shared HttpClient and returns a small response wrapper.
 * The interceptor wraps the request execution and each later body read as separate suspending
 * blocks. The returned object keeps the Ktor response, so the body can be read or the response
 * cancelled only after request returns.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi.impl

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readBytes
import io.ktor.client.statement.readText
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import kotlinx.coroutines.cancel

internal class KtorHttpCaller(
    interceptor: KtorApiInterceptor?,
    ) : HttpCaller {
    // Wraps every network call; without one the call runs directly.
    private val interceptor: KtorApiInterceptor = interceptor ?: NoOpInterceptor()

    private val client: HttpClient = HttpClient {
        // Non-2xx statuses come back as ordinary responses instead of throwing, so callers must
        // check statusCode themselves.
        expectSuccess = false
    }

    /**
     * Receives each suspending network step as a block and must return that block's result;
     * NoOpInterceptor just runs the block.
     */
    interface KtorApiInterceptor {
        suspend fun <R> interceptKtorCall(block: suspend () -> R): R
    }

    private class NoOpInterceptor : KtorApiInterceptor {
        override suspend fun <R> interceptKtorCall(block: suspend () -> R): R {
            return block()
        }
    }

    override suspend fun request(data: HttpCaller.RequestData): HttpCaller.Response {
        val httpRequestBuilder = HttpRequestBuilder()
        httpRequestBuilder.url(data.url)
        // The method string is wrapped as given, with no check against the standard verbs.
        httpRequestBuilder.method = HttpMethod(data.method)
        httpRequestBuilder.body = when (val requestBody = data.body) {
            is HttpCaller.CallerBody.Form -> {
                // Form bodies become URL-encoded parameters, one per map entry.
                FormDataContent(Parameters.build {
                    requestBody.form.entries.forEach {
                        append(it.key, it.value)
                    }
                })
            }
            is HttpCaller.CallerBody.Multipart -> {
                MultiPartFormDataContent(formData {
                    requestBody.formParts.entries.forEach {
                        append(
                            key = it.key,
                            value = it.value
                        )
                    }

                    requestBody.filePart.run {
                        // Because this when is used as an expression it must be exhaustive, so
                        // adding another BytesSource kind requires a new branch here.
                        val bytesArray = when (val bytes = bytes) {
                            is HttpCaller.BytesSource.Array,
                                -> {
                                bytes.bytesArray
                            }
                        }

                        // The file part carries its own Content-Type and Content-Disposition
                        // headers, taken from filePart's contentType and filename.
                        append(
                            key = key,
                            value = bytesArray,
                            headers = HeadersBuilder().apply {
                                append(
                                    HttpHeaders.ContentType,
                                    contentType
                                )
                                append(
                                    HttpHeaders.ContentDisposition,
                                    " filename=${filename}",
                                )
                            }.build(),
                        )
                    }
                })
            }
            // With no body, EmptyContent is sent, so the request has no payload.
            null -> {
                EmptyContent
            }
        }

        // Headers are added only after the body is chosen; each map entry becomes one header.
        data.headers.entries.forEach {
            httpRequestBuilder.header(
                key = it.key,
                value = it.value
            )
        }

        // Building the statement and executing it run together inside the interceptor, and the
        // block's result becomes httpResponse.
        val httpResponse = interceptor.interceptKtorCall {
            val httpStatement = HttpStatement(
                builder = httpRequestBuilder,
                client = client
            )
            httpStatement.execute()
        }

        return object : HttpCaller.Response {
            /**
             * Read from the response on each access; non-2xx codes arrive here too, because the
             * client does not throw on them.
             */
            override val statusCode: Int
                get() = httpResponse.status.value

            /**
             * Body reads also pass through the interceptor, separately from the call that produced
             * the response.
             */
            override suspend fun readBodyString(): String {
                return interceptor.interceptKtorCall {
                    httpResponse.readText()
                }
            }

            override suspend fun readBodyBytes(): ByteArray {
                return interceptor.interceptKtorCall {
                    httpResponse.readBytes()
                }
            }

            /**
             * HttpResponse is a CoroutineScope, so this cancels that scope's job through the
             * kotlinx cancel extension.
             */
            override fun cancel() {
                httpResponse.cancel()
            }
        }
    }
}
