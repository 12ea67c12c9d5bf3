/*
 * Lets the implementing time types be saved with Java serialization.
 */
package il.co.jaldaza.kmp.time

interface Serializable : java.io.Serializable
