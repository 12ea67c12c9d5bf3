/*
 * Reads and writes a typed value in SharedPreferences under a given key; get may return null.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.SharedPreferences

internal interface Saver<T> {
    fun get(sharedPreferences: SharedPreferences, key: String): T?
    fun put(editor: SharedPreferences.Editor, key: String, value: T)
}
