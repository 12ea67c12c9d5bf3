/*
 * Groups contact details and message content submitted about the deceased identified by
 * deceasedId.
 */
package il.co.jaldaza.cemeterynavigation.data

data class DeceasedReport(val name: String,
		val relation: String,
		val phone: String,
		val email: String,
		val content: String,
		val deceasedId: DeceasedId)
