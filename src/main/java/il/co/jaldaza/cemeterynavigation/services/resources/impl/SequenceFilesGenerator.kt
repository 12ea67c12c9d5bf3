package il.co.jaldaza.cemeterynavigation.services.resources.impl

import il.co.jaldaza.kmp.files.KmpFile
import il.co.jaldaza.kmp.files.KmpFolder
import kotlin.sequences.filter
import kotlin.sequences.first
import kotlin.sequences.generateSequence
import kotlin.sequences.map
import kotlin.sequences.mapNotNull

/** Generates new [KmpFile]s with numeric names, continuing after the highest numeric name in the folder */
internal class SequenceFilesGenerator(private val folder: KmpFolder) {
    /** Gets the file with the given [name] */
    operator fun get(name: String) = folder.file(name)

    /**
     * Caches the last issued name so later calls skip rescanning the folder.
     */
    private var _lastName: Long? = null

    /** Gets a new file with the next unique name */
    fun new() = (_lastName ?: folder.files().asSequence().mapNotNull { it.name.toLongOrNull() }.maxOrNull() ?: 0L).let { p ->
        generateSequence(p + 1) { it + 1 }.map { folder.file(it.toString()) }.filter { !it.exists() }.first().also { _lastName = it.name.toLong() }
    }
}
