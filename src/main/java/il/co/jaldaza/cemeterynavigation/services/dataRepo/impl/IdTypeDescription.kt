/*
 * Registry entry that links an id type name, its optional string constructor and its id class.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.Id
import kotlin.reflect.KClass

internal class IdTypeDescription(val typeName: String,
                        val stringConstructor: ((String)-> Id)?,
                        val idClass: KClass<out Id>)
