package il.co.jaldaza

@Target(
  AnnotationTarget.CLASS,
  AnnotationTarget.PROPERTY
)
/**
 * Platform side of an expected annotation; applies to classes and properties only.
 */
actual annotation class Serializable actual constructor()
