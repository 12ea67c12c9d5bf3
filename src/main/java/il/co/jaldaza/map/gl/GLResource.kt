/*
 * A shareable GL object, handed out as refs tied to a lifetime.
 */
package il.co.jaldaza.map.gl

interface GLResource<out T : Any> {
    fun ref(lifetime: Lifetime): GLRef<T>
}
