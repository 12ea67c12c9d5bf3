/*
 * DSL marker that stops nested parse blocks from implicitly calling an outer scope's members.
 */
package il.co.jaldaza.docserial.parse

@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class ParseDsl
