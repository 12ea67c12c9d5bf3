/*
 * Declares the JSON accessors the map parser relies on. getFloat, getInt and getLong default to
 * converting getDouble, so an implementation only has to provide the abstract members.
 */
package il.co.jaldaza.mapdata

/**
 * The interface of JSON objects that the parser can parse.
 */
interface AbstractJSONObject {
    fun getBoolean(name: String): Boolean
    fun getDouble(name: String): Double
    fun getFloat(name: String): Float = getDouble(name).toFloat()
    /**
     * The default truncates toward zero, so 2.9 gives 2.
     */
    fun getInt(name: String): Int = getDouble(name).toInt()
    fun getJSONObject(name: String): AbstractJSONObject
    fun <T> getJSONObjectArray(name: String, transform: (AbstractJSONObject) -> T): List<T>
    fun getLong(name: String): Long = getDouble(name).toLong()
    fun getString(name: String): String
    fun hasNoValue(name: String): Boolean
    fun keys(): Iterable<String>
}
