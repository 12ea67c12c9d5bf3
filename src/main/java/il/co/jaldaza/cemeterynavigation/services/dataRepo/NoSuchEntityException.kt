/*
 * Signals a missing entity, with the id's string form embedded in the message.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo

import java.util.NoSuchElementException

class NoSuchEntityException(val id: Any): NoSuchElementException("No entity of $id.")
