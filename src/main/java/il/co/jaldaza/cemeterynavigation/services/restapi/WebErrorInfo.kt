/*
 * Carries an optional reason, attached to CodeWebException as its info.
 */
package il.co.jaldaza.cemeterynavigation.services.restapi

data class WebErrorInfo(val reason: String?)
