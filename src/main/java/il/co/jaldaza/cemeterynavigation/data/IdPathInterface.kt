package il.co.jaldaza.cemeterynavigation.data

/**
 * Global strings take the form "typeName/idValue".
 */
interface IdPathInterface {
	fun getGlobalString(id: Id): String
	fun parseGlobalString(globalString: String): Id
}
