/*
 * Platform-neutral directory: names a child file or lists its files.
 */
package il.co.jaldaza.kmp.files

interface KmpFolder {
    fun file(name: String): KmpFile

    fun files(): List<KmpFile>
}
