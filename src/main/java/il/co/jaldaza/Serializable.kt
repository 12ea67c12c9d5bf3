/*
 * Marker annotation with no members, applicable to classes and properties.
 */
package il.co.jaldaza

@Target(
  AnnotationTarget.CLASS,
  AnnotationTarget.PROPERTY
)
annotation class Serializable constructor()
