/*
 * Runs the real request path of WebDataSource against a local server. HttpImpl wraps each query,
 * together with meta details, API version and locale, into a Request-Content value: sent as a
 * header on GET and as a form field on POST. It then unwraps the data member of the reply. A
 * non-success status becomes a CodeWebException that carries the server's userMessage, and a body
 * that is not JSON becomes a ParsingWebException naming the method and the URL. Each test queues
 * its response, makes the call, then inspects what the server received.
 */
package il.co.jaldaza.cemeterynavigation.services.datasource.impl

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.DeceasedReport
import il.co.jaldaza.cemeterynavigation.services.restapi.CodeWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.ParsingWebException
import il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller.HttpCallerCreator
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.HttpImpl
import il.co.jaldaza.cemeterynavigation.services.restapi.impl.KtorHttpCaller
import il.co.jaldaza.cemeterynavigation.services.serviceArea.DisplayRegion
import il.co.jaldaza.cemeterynavigation.services.serviceArea.Region
import il.co.jaldaza.cemeterynavigation.services.serviceArea.RegionId
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.URLDecoder

/**
 * WebDataSource over HttpImpl and KtorHttpCaller against a MockWebServer on loopback, the API
 * base pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
class WebDataSourceTest {
    /**
     * Port 0 picks a free port; the server lives for one test and is shut down in stop.
     */
    private val server = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }

    private val dataSource = WebDataSource(
        HttpImpl(
            basePath = server.url("/api").toString(),
            metaDetails = HttpImpl.MetaDetails("android", "1.0", locale = "he"),
            apiVersion = 5,
            callerCreator = object : HttpCallerCreator {
                // Every caller is a new KtorHttpCaller built with null, whatever timeout is
                // requested.
                override fun createCaller(timeoutSeconds: Long?) = KtorHttpCaller(null)
            },
        )
    )

    @After
    fun stop() = server.shutdown()

    /**
     * Queues one response; the server answers requests in the order their responses were queued.
     */
    private fun respond(code: Int, body: String) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun getRegionSendsTheWrappedQueryAndParsesTheDataMember() = runBlocking {
        respond(200, """{"data":{"displayRegion":{"id":"ilnorth","name":"צפון","iconUrl":"https://x/il.png"}}}""")

        val region = dataSource.getRegion(RegionId("ilnorth"))

        assertEquals(DisplayRegion(RegionId("ilnorth"), "צפון", "https://x/il.png"), region)
        val request = server.takeRequest()
        // The region query goes to a fixed path under the base path, with no query string.
        assertEquals("GET /api/service-region-display", "${request.method} ${request.path}")
        val content = request.getHeader("Request-Content")!!
        // The query travels inside the header as JSON under content, next to the API version and
        // the locale from MetaDetails.
        assertTrue(content, content.contains(""""content":{"regionId":"ilnorth"}"""))
        assertTrue(content, content.contains(""""apiVersion":5""") && content.contains(""""locale":"he""""))
    }

    @Test
    fun getRegionsParsesEverySubregion() = runBlocking {
        // The second region has no subregions member, which must read as an empty list.
        respond(200, """{"data":{"regions":[{"id":"il","name":"ישראל","subregions":[{"id":"ilsouth","name":"דרום"}]},{"id":"us","name":"usa"}]}}""")

        val regions = dataSource.getRegions()

        assertEquals(
            listOf(
                Region.MainRegion(RegionId("il"), "ישראל", listOf(Region.SecondaryRegion(RegionId("ilsouth"), "דרום"))),
                Region.MainRegion(RegionId("us"), "usa", emptyList()),
            ),
            regions
        )
    }

    @Test
    fun aPostSendsTheQueryAsAFormField() = runBlocking {
        respond(200, """{"data":{}}""")

        dataSource.sendDeceasedReport(DeceasedReport("דנה", "בת", "050", "d@x.il", "תיקון", DeceasedId("g-7")))

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        // The form body is URL-encoded, so it is decoded before the JSON inside it can be matched.
        val form = URLDecoder.decode(request.body.readUtf8(), "UTF-8")
        // The report's remarks and the deceased guid are written as adjacent members of the query.
        assertTrue(form, form.startsWith("Request-Content=") && form.contains(""""remarks":"תיקון","guid":"g-7""""))
    }

    @Test
    fun anErrorStatusBecomesACodeWebExceptionWithTheServersUserMessage() = runBlocking {
        // 503 counts as a server error, yet its body still carries a userMessage, which must be
        // parsed even though the status failed.
        respond(503, """{"userMessage":{"title":"תחזוקה","content":"נסו מאוחר יותר","doNotRetry":true}}""")

        try {
            dataSource.getRegions()
            fail("no exception")
        } catch (e: CodeWebException) {
            assertEquals(503, e.code)
            assertTrue(e.isServerError)
            assertEquals("נסו מאוחר יותר", e.userMessage?.content)
            assertEquals(true, e.userMessage?.doNotRetry)
        }
    }

    @Test
    fun aMalformedBodyBecomesAParsingWebException() = runBlocking {
        respond(200, "<html>proxy error</html>")

        try {
            dataSource.getRegions()
            fail("no exception")
        } catch (e: ParsingWebException) {
            // The message names the method and the full URL of the failed call.
            assertTrue(e.message!!, e.message!!.contains("GET ${server.url("/api/service-regions")}"))
        }
    }
}
