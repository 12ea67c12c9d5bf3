package il.co.jaldaza.kmp.reactive

// Objects are never frozen on the JVM, so there is nothing to do.
internal fun Any.ensureNeverFrozen() {}
