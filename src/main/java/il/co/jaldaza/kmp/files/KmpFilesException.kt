/*
 * Base exception for file operations, optionally wrapping an underlying cause.
 */
package il.co.jaldaza.kmp.files

open class KmpFilesException(message: String, cause: Throwable? = null) : Exception(message, cause) {

}
