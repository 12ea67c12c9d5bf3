/*
 * A LiveData whose value can also be written through a var.
 */
package il.co.jaldaza.kmp.reactive

interface Mutable<T> : LiveData<T> {
    var value: T
}
