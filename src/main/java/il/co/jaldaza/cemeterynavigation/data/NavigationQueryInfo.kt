/*
 * Wraps a FinalNavQuery in a Serializable holder that can only be built through from, and the
 * private query shows only through toString.
 */
package il.co.jaldaza.cemeterynavigation.data

import java.io.Serializable

public class NavigationQueryInfo private constructor(
    private val query: FinalNavQuery,
) : Serializable {

    override fun toString(): String = "NavigationQueryInfo(query=$query)"

    public companion object {
        public fun from(query: FinalNavQuery): NavigationQueryInfo =
          NavigationQueryInfo(query)
    }
}
