package il.co.jaldaza.cemeterynavigation.services.dataRepo.impl

/**
 * Key-value store where get returns null when the key has no live entry.
 */
interface Cache<T, U> {

    fun get(key: T): U?

    fun put(key: T, value: U)

}
