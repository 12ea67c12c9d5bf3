/*
 * Key-value cache contract; the index operators read through get and write through put.
 */
package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

interface Cache<T, U> {

    operator fun get(key: T): U?

    fun put(key: T, value: U)

    operator fun set(key: T, value: U) = put(key, value)

}
