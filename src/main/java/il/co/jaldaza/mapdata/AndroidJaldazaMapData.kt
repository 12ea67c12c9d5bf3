/*
 * Android entry points that parse JSON text or an org.json object into JaldazaMapData through the
 * AndroidJSONObject adapter.
 */
package il.co.jaldaza.mapdata

import org.json.JSONObject

fun parseJaldazaMapData(jsonObject: JSONObject): JaldazaMapData = JaldazaMapData.parse(AndroidJSONObject(jsonObject))

fun parseJaldazaMapData(string: String): JaldazaMapData = parseJaldazaMapData(JSONObject(string))
