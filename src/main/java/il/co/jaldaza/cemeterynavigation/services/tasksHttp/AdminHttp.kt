/*
 * Forwards every Http call unchanged to one HttpImpl set up for the tasks backend. The test flag
 * picks the test or production base URL. Token fetching, logging and the caller factory come in
 * through the internal constructor and go straight to that delegate, so the delegate is the only
 * state held here. The companion object serves as the ServiceLocator key type for AdminHttp.
 */
package il.co.jaldaza.cemeterynavigation.services.tasksHttp

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator
import il.co.jaldaza.cemeterynavigation.services.appContext.AppContext
import il.co.jaldaza.cemeterynavigation.services.restapi.Http
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.HttpImpl
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.metaDetails
import il.co.jaldaza.docserial.parse.ElementParseScope
import kotlinx.serialization.json.JsonObject

class AdminHttp internal constructor(
    appContext: AppContext,
    tokenGetter: Http.TokenGetter,
    callerCreator: HttpCallerCreator,
    test: Boolean = false,
    enableLog: Boolean = false,
) : Http {
    companion object : ServiceLocator.Key<AdminHttp>

    /**
     * Each request carries the extra request property tasksApiVersion set to 1. The third argument is passed
     * as null.
     */
    private val delegate = HttpImpl(
        if (test) "http://testbackendapi.example" else "https://backendapi.example",
        metaDetails(appContext),
        null,
        tokenGetter = tokenGetter,
        enableLog = enableLog,
        extraMetaProperties = mapOf(
            "tasksApiVersion" to 1,
        ),
        callerCreator = callerCreator,
    )

    /**
     * Each argument is passed by name to the delegate without change, so the base URL, metadata
     * and tasksApiVersion come only from the delegate's setup.
     */
    override suspend fun <T> request(
        method: String,
        path: String,
        queryJson: JsonObject,
        mapJson: (ElementParseScope) -> T,
        recaptcha: Boolean,
        needsToken: Boolean,
        file: Http.FileParams?,
    ): T = delegate.request(
        method = method,
        path = path,
        queryJson = queryJson,
        mapJson = mapJson,
        recaptcha = recaptcha,
        needsToken = needsToken,
        file = file,
    )

    /**
     * The url is passed to the delegate unchanged.
     */
    override suspend fun requestString(url: String): String =
        delegate.requestString(url)
}
