package il.co.jaldaza.map.gl

/** Limit lifetime of operations. */
interface Lifetime {
    fun checkNotDisposed()
    fun doOnDispose(action: () -> Unit)

    companion object {
        /** A lifetime that extends forever. */
        val forever: Lifetime = object : Lifetime {
            override fun checkNotDisposed() {}
            override fun doOnDispose(action: () -> Unit) {}
        }
    }
}
