/*
 * Declares the JSON object layout for HevraKadisha as "id", "name" and an optional "logo". Each
 * property is paired with a getter and a converter. A factory built from those property handles is
 * then registered, so parsing yields a complete HevraKadisha.
 */
package il.co.jaldaza.cemeterynavigation.data.json

import il.co.jaldaza.cemeterynavigation.data.HevraKadisha
import il.co.jaldaza.docserial.json.JsonConverterObjectScope
import il.co.jaldaza.docserial.json.PrimitiveConverters
import il.co.jaldaza.docserial.json.property
import il.co.jaldaza.docserial.json.propertyOrNull
import il.co.jaldaza.docserial.json.stringJsonConverter

/**
 * Properties must be declared before creation() because the factory takes their returned handles.
 */
internal val hevraKadishaSchema: JsonConverterObjectScope<HevraKadisha>.() -> Unit = {
	val id = property("id", hevraKadishaId, HevraKadishaIdConverter)
	val name = property("name", hevraKadishaName, PrimitiveConverters.string)
	val logo = propertyOrNull("logo", hevraKadishaLogo, stringJsonConverter(hevraKadishaLogoUrl))
	creation(hevraKadishaCreation(id, name, logo))
}
