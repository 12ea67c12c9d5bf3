package il.co.jaldaza.cemeterynavigation.data

import il.co.jaldaza.navigation.data.AppURL

/**
 * The remote resources to keep in sync, each url with the etag of its current version.
 */
data class SyncCollection(
    val resources: Map<AppURL, ETag>,
)
