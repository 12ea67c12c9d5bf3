package il.co.jaldaza.cemeterynavigation.data

import kotlin.reflect.KClass

/**
 * Single registry shared by every getIdPath caller.
 */
internal object IdPathImpl: IdPathInterface {
	private val descriptions = mutableListOf<IdTypeDescription>()
	init {
		register(IdTypeDescription("Deceased", ::DeceasedId, DeceasedId::class))
		// A non-numeric POI value throws NumberFormatException.
		register(IdTypeDescription("POI", { idValue: String -> PoiId(idValue.toLong()) }, PoiId::class))
	}

	private fun register(description: IdTypeDescription) {
		descriptions += description
	}

	private fun getDescriptionByName(typeName: String): IdTypeDescription {
		throw NotImplementedError()
	}

	private fun getDescriptionByClass(idClass: KClass<out Id>): IdTypeDescription {
		// Matches the exact class only. With duplicates, the first registration wins.
		return descriptions.firstOrNull { it.idClass == idClass } ?:throw IllegalArgumentException("ID of $idClass is not supported.")
	}

	private fun getId(typeName: String, idValue: String): Id {
		val stringConstructor = getDescriptionByName(typeName).stringConstructor
				?: throw IllegalArgumentException("ID type '$typeName' cannot instantiate using String value.")

		return stringConstructor(idValue)
	}

	override fun getGlobalString(id: Id): String {
		val typeName = getDescriptionByClass(id::class).typeName

		// Keeps the first '/' as the separator, so idValue may itself contain '/'.
		require(!typeName.any { it == '/' }) { "typeName must not contain '/' character." }

		return "$typeName/${id.idValue}"
	}

	override fun parseGlobalString(globalString: String): Id {
		// Without a '/', indexOf returns -1 and substring throws.
		val slash = globalString.indexOf('/')
		val typeName = globalString.substring(0, slash)
		val idValue = globalString.substring(slash + 1, globalString.length)
		
		return getId(typeName, idValue)
	}
}
