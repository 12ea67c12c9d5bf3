/*
 * Collects registrations into one SingletonsCollection. build then creates the eager singletons
 * and hands the collection to a ServiceLocatorImpl, so each builder can be built only once.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

internal class ServiceLocatorBuilderImpl : ServiceLocatorBuilder {
    private var singletonsCollection: SingletonsCollection? = SingletonsCollection()

    private fun singletonsCollection() =
        checkNotNull(singletonsCollection) { "Already built." }

    override fun <T> singleton(
        key: ServiceLocator.Key<T>,
        eager: Boolean,
        create: ServiceLocatorBuilder.SingletonCreateScope.() -> T
    ) =
        singletonsCollection().addLazySingleton(key, eager, create)

    fun build(): ServiceLocator {
        val singletonsCollection = singletonsCollection()
        // Cleared before initEager, so any later singleton or build call fails the checkNotNull
        // with "Already built."
        this.singletonsCollection = null
        singletonsCollection.initEager()
        return ServiceLocatorImpl(singletonsCollection)
    }
}
