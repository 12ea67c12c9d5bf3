/*
 * Exposes optional HttpMetaDetails, so callers must handle null when none is available.
 */
package il.co.jaldaza.cemeterynavigation.services.appSettings

interface AppIdentityService {

    val httpMetaDetails: HttpMetaDetails?

}
