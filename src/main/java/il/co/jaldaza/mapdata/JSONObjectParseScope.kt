/*
 * Wraps a JSON object as the root parse scope and builds slash-separated scope paths.
 */
package il.co.jaldaza.mapdata

fun AbstractJSONObject.asScope(): ElementParseScope = JSONObjectScope(this, "", null)

internal fun Parent.path(): String = "${parent?.path() ?: ""}/$name"
