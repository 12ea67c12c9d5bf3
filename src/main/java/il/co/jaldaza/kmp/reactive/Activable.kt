/*
 * Contract for components that can be started and later stopped.
 */
package il.co.jaldaza.kmp.reactive

interface Activable {

    fun start()

    fun stop()

}
