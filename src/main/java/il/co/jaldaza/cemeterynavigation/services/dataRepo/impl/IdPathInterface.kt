/*
 * Contract for turning an id into a global string and parsing one back.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

import il.co.jaldaza.cemeterynavigation.data.Id

interface IdPathInterface {

    fun getGlobalString(id: Id): String

    fun parseGlobalString(globalString: String): Id

}
