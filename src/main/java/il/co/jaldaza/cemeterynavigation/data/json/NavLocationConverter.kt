/*
 * Delegates both directions to the navigation package's NavLocation toJson and asLocation
 * extensions. The import alias keeps that extension apart from this class's own toJson override.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.docserial.json.JsonConverter
import il.co.jaldaza.docserial.parse.ElementParseScope
import il.co.jaldaza.navigation.data.NavLocation
import il.co.jaldaza.navigation.data.asLocation
import il.co.jaldaza.navigation.data.toJson as navLocationToJson

class NavLocationConverter : JsonConverter<NavLocation> {
   override fun toJson(value: NavLocation) = value.navLocationToJson()
   override fun parseJson(scope: ElementParseScope) = scope.asLocation()
}
