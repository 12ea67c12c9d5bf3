/*
 * Caches one value per GL context. getOrLoad creates the value when a different context is passed,
 * and clear hands the value to the delete action.
 */
package il.co.jaldaza.map.gl

internal class GLContextRes<T : Any>(private val create: GLContext.() -> T, private val delete: GLContext.(T) -> Unit) {
    private var gl: GLContext? = null
    private var valueOption: Option<T> = Option.empty()


    fun getOrLoad(gl: GLContext): T {
        if (gl !== this.gl) {
            valueOption = Option.of(create(gl))
            this.gl = gl
        }
        return valueOption.getOrThrow()
    }

    fun clear() {
        gl?.let { delete(it, valueOption.getOrThrow()) }
        gl = null
    }

}
