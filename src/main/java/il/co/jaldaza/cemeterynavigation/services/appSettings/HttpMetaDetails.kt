/*
 * A read-only contract of four non-null strings describing the running app's version, locale,
 * platform and antiFraudId.
 */
package il.co.jaldaza.cemeterynavigation.services.appSettings

interface HttpMetaDetails {
    val version: String
    val locale: String
    val platform: String
    val antiFraudId: String
}
