/*
 * Runs the registration block on a fresh builder and returns the built locator.
 */
@file:JvmName("ServiceLocatorBuilderKt")

package il.co.jaldaza.cemeterynavigation.servicelocator

fun buildServiceLocator(buildAction: ServiceLocatorBuilder.() -> Unit): ServiceLocator {
    val builder = ServiceLocatorBuilderImpl()
    builder.apply(buildAction)
    return builder.build()
}
