package il.co.jaldaza.cemeterynavigation.services.routes

import il.co.jaldaza.cemeterynavigation.data.OutsideFloor
import il.co.jaldaza.navigation.data.DestinationQuery

/**
 * Inputs for one navigation request; callers may omit the callbacks: by default a floor choice is
 * answered with the outside and the rest is ignored.
 */
class AskNavigationParams(
    val query: DestinationQuery,
    val onProgress: (progress: ComputeQueryProgress?) -> Unit = {
        (it as? ComputeQueryProgress.SelectingFloor)?.select?.invoke(OutsideFloor)
    },
    val onNoAccurateLocation: () -> Unit = {},
    val waitForAccurateLocation: Boolean = true,
)
