/*
 * Turns three declared JSON properties into a HevraKadisha factory that runs inside a
 * CreationScope, and hevraKadishaSchema registers it through creation().
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.cemeterynavigation.data.HevraKadishaId
import il.co.jaldaza.docserial.json.JsonConverterObjectScope.CreationScope
import il.co.jaldaza.docserial.json.JsonConverterObjectScope.JsonProperty
import il.co.jaldaza.navigation.data.AppURL

internal fun hevraKadishaCreation(
	id: JsonProperty<HevraKadishaId>,
	name: JsonProperty<String>,
	logo: JsonProperty<AppURL?>
): CreationScope.() -> HevraKadisha {
	// Each JsonProperty is invoked within the CreationScope receiver to get its value, and only
	// logo is typed nullable.
	return { HevraKadisha(
		id = id(),
		name = name(),
		logo = logo())
	}
}
