/*
 * MutableList helpers: run each element then empty the list, or replace its contents.
 */
@file:JvmName("ActionsBatchKt")

package il.co.jaldaza.map.model

private inline fun <E> MutableList<E>.forEachClearing(action: (E) -> Unit) {
    for (i in indices) action(get(i))
    clear()
}

private inline fun <E> MutableList<E>.setBy(other: Collection<E>) {
    clear()
    addAll(other)
}
