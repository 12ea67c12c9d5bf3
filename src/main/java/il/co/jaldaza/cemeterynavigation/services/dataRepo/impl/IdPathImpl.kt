/*
 * Converts ids to and from strings made of a type name, a slash and the id value. The conversion
 * uses a registry of type descriptions that is filled once, when the object is initialised.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.DeceasedId
import il.co.jaldaza.cemeterynavigation.data.Id
import il.co.jaldaza.cemeterynavigation.data.PoiId
import kotlin.reflect.KClass

internal object IdPathImpl: IdPathInterface {

    private val descriptions = mutableListOf<IdTypeDescription>()

    init {
        // Two types are registered: "Deceased" builds a DeceasedId from the raw string, and "POI"
        // parses its value as a Long, so a non-numeric POI value throws NumberFormatException.
        register(IdTypeDescription("Deceased", { DeceasedId(it) }, DeceasedId::class))
        register(IdTypeDescription("POI",
            { PoiId(it.toLong()) },
            PoiId::class))
    }

    private fun register(description: IdTypeDescription) {
        descriptions.add(description)
    }

    private fun getDescriptionByName(typeName: String) =
        descriptions.firstOrNull { it.typeName == typeName } ?:
            throw IllegalArgumentException("ID of type '$typeName' is not supported.")

    private fun getDescriptionByClass(idClass: KClass<out Id>) =
            descriptions.firstOrNull { it.idClass == idClass } ?:
                throw IllegalArgumentException("ID of $idClass is not supported.")

    private fun getId(typeName: String, idValue: String): Id {
        val stringConstructor = getDescriptionByName(typeName).stringConstructor
            ?: throw IllegalArgumentException("ID type '$typeName' cannot instantiate using String value.")
        return stringConstructor(idValue)
    }

    override fun getGlobalString(id: Id): String {
        val typeName = getDescriptionByClass(id::class).typeName
            // A slash in the type name would break parsing, which splits at the first slash.
            if (typeName.contains('/'))
                throw IllegalArgumentException("typeName must not contain '/' character.")

        return "$typeName/${id.idValue}"
    }

    override fun parseGlobalString(globalString: String): Id {
        // Splits at the first slash only, so "POI/42" gives type "POI" and value "42"; a string
        // with no slash makes indexOf return -1, and substring then throws.
        val i = globalString.indexOf('/')
        val typeName = globalString.substring(0, i)
        val idValue = globalString.substring(i + 1, globalString.length)

        return getId(typeName, idValue)
    }
}
