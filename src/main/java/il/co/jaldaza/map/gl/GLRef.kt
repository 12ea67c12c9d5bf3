/*
 * A handle whose use resolves its value within a given GL context.
 */
package il.co.jaldaza.map.gl

interface GLRef<out T> {
    fun use(glContext: GLContext): T
}
