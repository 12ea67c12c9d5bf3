/*
 * Hands out OkHttp-backed callers, passing the optional timeout through unchanged; each call
 * builds a new caller with its own client.
 */
package il.co.jaldaza.cemeterynavigation.android

import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCaller
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator

class AndroidHttpCallerCreator : HttpCallerCreator {

    override fun createCaller(timeoutSeconds: Long?): HttpCaller {
        return OkHttpCaller(timeoutSeconds)
    }
}
