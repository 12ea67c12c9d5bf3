/*
 * Route event with audio URLs and an optional text description.
 */
package il.co.jaldaza.navigation.data

data class InstructionEvent(
  val audioUrls: List<String>,
  val description: String? = null
) : RouteEvent()
