/*
 * Memorial-page routing carrying the deceased's id, the page URL and whether to share it.
 */
package il.co.jaldaza.cemeterynavigation.services.routing

import il.co.jaldaza.cemeterynavigation.data.DeceasedId

data class MemorialPageRouting(val id: DeceasedId, val url: String, val share: Boolean) : Routing()
