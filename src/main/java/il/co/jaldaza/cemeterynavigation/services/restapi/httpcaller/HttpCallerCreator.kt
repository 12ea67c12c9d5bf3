/*
 * Creates platform HttpCallers, which are looked up through the service locator.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi.httpcaller

import il.co.jaldaza.cemeterynavigation.servicelocator.ServiceLocator

interface HttpCallerCreator {
    /**
     * The companion object is the key used to look up this creator.
     */
    companion object : ServiceLocator.Key<HttpCallerCreator>

    /**
     * A null timeout leaves the platform's default timeouts.
     */
    fun createCaller(timeoutSeconds: Long?): HttpCaller
}
