/*
 * Serializable contact details and message text of whoever submits an update request.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

@Serializable
data class DeceasedUpdateReporter(
    val name: String,
    val relation: String,
    val phone: String,
    val email: String,
    val content: String,
)
