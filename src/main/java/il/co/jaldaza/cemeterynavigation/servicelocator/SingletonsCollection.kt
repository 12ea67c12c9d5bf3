/*
 * Holds registrations and resolves keys to instances. Each creation block sits in a Lazy, so it
 * runs on first lookup or in initEager. Lookups try the instance cache, then scan registrations
 * for one matching key.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

internal class SingletonsCollection {
    private val singletons = ArrayList<SingletonInjection<out Any?>>()
    private val injectedSingletonsMap = HashMap<ServiceLocator.Key<out Any?>, Any>()

    private val locatorCreationScope = object : ServiceLocatorBuilder.SingletonCreateScope {
        override fun <T> dependency(type: ServiceLocator.Key<T>) = getInstance(type)
    }

    private fun associateSingletonForKey(key: ServiceLocator.Key<out Any?>): Any {
        // Keys match by equals; duplicate registrations surface only at lookup, not when added.
        val foundSingletons = singletons.filter { key == it.key }
        return when (foundSingletons.size) {
            0 -> throw CreationServiceLocatorException(
                "Cannot find injection for $key"
            )
            // A block returning null fails here, as the cache holds only non-null values.
            1 -> foundSingletons[0].singleton
                ?: throw RuntimeException("singleton for $key found as null.")
            else -> throw CreationServiceLocatorException(
                "Multiple injections for $key: ${foundSingletons.joinToString()}"
            )
        }
            .also { singleton -> injectedSingletonsMap[key] = singleton }
    }

    fun <T> getInstance(key: ServiceLocator.Key<T>): T {
        @Suppress("UNCHECKED_CAST")
        return (injectedSingletonsMap[key] ?: associateSingletonForKey(key)) as T
    }

    fun <T> addLazySingleton(
        key: ServiceLocator.Key<T>,
        eager: Boolean,
        create: ServiceLocatorBuilder.SingletonCreateScope.() -> T
    ): Lazy<T> {
        val singletonInjection =
            SingletonInjection(key, eager) { createSingleton(key, create) }
        singletons.add(singletonInjection)
        return singletonInjection.lazy
    }

    private fun <T> createSingleton(
        key: Any,
        create: ServiceLocatorBuilder.SingletonCreateScope.() -> T
    ): T {
        try {
            return locatorCreationScope.create()
        } catch (error: Throwable) {
            // Creation errors pass through unwrapped, so a missing nested dependency keeps its own
            // message.
            throw if (error is CreationServiceLocatorException) {
                error
            } else {
                CreationServiceLocatorException(
                    "Failed to create singleton $key: $error",
                    cause = error
                )
            }
        }
    }

    fun initEager() {
        singletons.forEach {
            // Reading singleton forces the Lazy, in registration order; the first failure stops
            // the rest.
            if (it.eager) it.singleton
        }
    }

    private class SingletonInjection<T>(
        val key: ServiceLocator.Key<T>,
        val eager: Boolean,
        create: () -> T
    ) {
        /**
         * Default lazy() is synchronized; a throwing block stays uninitialized, so the next access
         * retries.
         */
        val lazy = lazy(create)
        val singleton get() = lazy.value

        override fun toString() = "SingletonInjection(key=$key, singleton=$lazy)"
    }
}
