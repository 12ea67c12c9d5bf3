/*
 * Lookup facade over SingletonsCollection that rejects nested inject calls, so a creation block
 * must use dependency rather than inject.
 */
package il.co.jaldaza.cemeterynavigation.servicelocator

internal class ServiceLocatorImpl(
    private val singletonsCollection: SingletonsCollection
) : ServiceLocator {
    private var injectingKey: Any? = null

    override fun <T> inject(key: ServiceLocator.Key<T>): T {
        injectingKey
            ?.let {
                throw ServiceLocatorException(
                    "inject() is called for $key during an injection of $it. Make sure that no " +
                            "singleton is calling inject() during its initialization."
                )
            }
        injectingKey = key
        try {
            return singletonsCollection.getInstance(key)
        } finally {
            // Resets the guard even when creation throws, so a failed lookup does not block later
            // calls.
            injectingKey = null
        }
    }
}
