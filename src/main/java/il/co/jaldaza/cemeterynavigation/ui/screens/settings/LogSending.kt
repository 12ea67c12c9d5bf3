/*
 * Pairs a log file's path with the log version that goes with it.
 */
package il.co.jaldaza.cemeterynavigation.ui.screens.settings

data class LogSending(val file: String, val version: Int)
