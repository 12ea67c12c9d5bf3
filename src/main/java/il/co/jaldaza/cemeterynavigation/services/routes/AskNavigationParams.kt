package il.co.jaldaza.cemeterynavigation.services.routes

import il.co.jaldaza.navigation.data.DestinationQuery

/**
 * Inputs for one navigation request; the callbacks default to no-ops, so callers may omit them.
 */
class AskNavigationParams(
    val query: DestinationQuery,
    val onProgress: (progress: ComputeQueryProgress?) -> Unit = {},
    val onNoAccurateLocation: () -> Unit = {},
    val waitForAccurateLocation: Boolean = true,
)
