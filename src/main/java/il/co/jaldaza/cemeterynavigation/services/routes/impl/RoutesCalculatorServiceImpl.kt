package il.co.jaldaza.cemeterynavigation.services.routes.impl

// Debug hook for transition query computation; does nothing in this build.
private fun debugComputeTransitionNavQuery(text: () -> String) {
}
