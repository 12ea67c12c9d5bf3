package il.co.jaldaza.kmp.reactive

/**
 * An action that takes a value and returns nothing.
 */
typealias Consumer<T> = (T) -> Unit
