/*
 * Hands out refs that check their lifetime and then resolve the value for the given context. The
 * counter's second action clears the cached per-context value.
 */
package il.co.jaldaza.map.gl

internal class GLResourceImpl2<out R : Any>(private val glContextRes: GLContextRes<R>) : GLResource<R> {

    private val resource = RefCounterImpl({ null }, { glContextRes.clear() })

    override fun ref(lifetime: Lifetime): GLRef<R> {
        resource.ref(lifetime)
        return object : GLRef<R> {
            override fun use(glContext: GLContext): R {
                lifetime.checkNotDisposed()
                return glContextRes.getOrLoad(glContext)
            }
        }
    }
}
