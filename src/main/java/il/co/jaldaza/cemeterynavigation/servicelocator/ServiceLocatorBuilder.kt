/*
 * Registers creation blocks under keys. Blocks fetch other singletons through dependency, and each
 * registration returns a Lazy handle.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

@ServiceLocatorDsl
interface ServiceLocatorBuilder {
    fun <T> singleton(
        key: ServiceLocator.Key<T>,
        eager: Boolean = false,
        create: SingletonCreateScope.() -> T
    ): Lazy<T>

    @ServiceLocatorDsl
    interface SingletonCreateScope {
        fun <T> dependency(type: ServiceLocator.Key<T>): T
    }
}
