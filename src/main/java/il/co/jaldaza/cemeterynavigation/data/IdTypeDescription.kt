package il.co.jaldaza.cemeterynavigation.data

import kotlin.reflect.KClass

/**
 * A null stringConstructor means getId rejects this type with IllegalArgumentException.
 */
internal class IdTypeDescription(val typeName: String, val stringConstructor: ((String) -> Id)?, val idClass: KClass<out Id>)
