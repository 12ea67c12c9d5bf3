/*
 * Reads a parsed JSON object, held as a Map, through AbstractJSONObject. Each lookup first passes
 * the raw value through preConvert. A null result counts as missing and raises "Missing key", and
 * a failed conversion is rethrown naming the target type.
 */
package il.co.jaldaza.mapdata

private class StdlibJsonObject(json: Any?, private val preConvert: (Any) -> Any?) : AbstractJSONObject {
    private val map = json as Map<String, *>

    override fun hasNoValue(name: String) = preConvert(map[name]) == null
    private fun preConvert(value: Any?) = value?.let(preConvert::invoke)

    private fun <T> get(type: String, name: String, convert: (Any) -> T) =
        preConvert(map[name])?.let {
            try {
                convert(it)
            } catch (e: Throwable) {
                throw RuntimeException("Cannot convert value to $type: $e", e)
            }
        } ?: throw RuntimeException("Missing key '$name'")

    @Suppress("UNCHECKED_CAST")
    override fun getJSONObject(name: String): AbstractJSONObject = get("JSONObject", name) { StdlibJsonObject(it, preConvert) }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getJSONObjectArray(name: String, transform: (AbstractJSONObject) -> T) = get("array", name) { it as Collection<*> }.map { StdlibJsonObject(preConvert(it), preConvert).let(transform) }

    override fun getString(name: String): String =
        get("string", name) {
            when(it) {
                is Number, is Boolean -> it.toString()
                else -> it as String
            }
        }

    override fun getDouble(name: String): Double =
        get("double", name) {
            when (it) {
                is String -> it.toDoubleOrNull() ?: (it as Number).toDouble()
                else -> (it as Number).toDouble()
            }
        }
    override fun getBoolean(name: String): Boolean =
        get("boolean", name) {
            // Besides Boolean values, only the exact strings "true" and "false" pass, so "TRUE"
            // fails.
            when (it) {
                "true" -> true
                "false" -> false
                else -> it as Boolean
            }
        }

    override fun keys(): Iterable<String> = map.keys
}

fun stdlibJsonObject(json: Any, preConvert: (Any) -> Any?): AbstractJSONObject = StdlibJsonObject(json, preConvert)
