/*
 * A serializable routing destination that carries which fixed content page a web view should show.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import kotlinx.serialization.Serializable

@Serializable
data class WebViewRouting(val target: WebViewRoutingTarget) : Routing()
