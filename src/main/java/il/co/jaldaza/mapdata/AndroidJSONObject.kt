/*
 * Adapts an org.json JSONObject to AbstractJSONObject, so the parser works only through that
 * interface. Nested objects and array elements are wrapped in new adapters as they are read.
 */
package il.co.jaldaza.mapdata

import org.json.JSONObject

class AndroidJSONObject(private val o: JSONObject) : AbstractJSONObject {
    override fun getBoolean(name: String) = o.getBoolean(name)
    override fun getDouble(name: String) = o.getDouble(name)
    override fun getFloat(name: String) = o.getDouble(name).toFloat()
    /**
     * Overrides the default to use org.json's own integer conversion rather than going through
     * getDouble.
     */
    override fun getInt(name: String) = o.getInt(name)
    override fun getJSONObject(name: String): AbstractJSONObject = AndroidJSONObject(o.getJSONObject(name))
    override fun getLong(name: String) = o.getLong(name)
    override fun getString(name: String): String = o.getString(name)
    /**
     * org.json's isNull is true both when the key is absent and when its value is JSON null.
     */
    override fun hasNoValue(name: String) = o.isNull(name)
    /**
     * Every array element must be a JSON object, because getJSONObject throws a JSONException for
     * any other element type.
     */
    override fun <T> getJSONObjectArray(name: String, transform: (AbstractJSONObject) -> T): List<T> {
        val jsonArray = o.getJSONArray(name)
        val length = jsonArray.length()
        val result = ArrayList<T>(length)
        for (i in 0 until length) {
            val jsonObject = jsonArray.getJSONObject(i)
            result.add(transform(AndroidJSONObject(jsonObject)))
        }
        return result
    }

    /**
     * Each iteration calls o.keys() again, so the returned Iterable can be walked more than once.
     */
    override fun keys(): Iterable<String> = object : Iterable<String> {
        override fun iterator(): Iterator<String> = o.keys()
    }

    override fun toString(): String = o.toString()
}
