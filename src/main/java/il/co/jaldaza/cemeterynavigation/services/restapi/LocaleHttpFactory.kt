/*
 * Produces an Http instance bound to the given KmpLocale.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

import il.co.jaldaza.kmp.time.KmpLocale

interface LocaleHttpFactory {
    fun withLocale(locale: KmpLocale): Http
}
