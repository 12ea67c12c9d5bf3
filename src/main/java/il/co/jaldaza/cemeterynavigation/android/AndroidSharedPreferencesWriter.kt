/*
 * Stores preferences in Android `SharedPreferences` files opened in private mode, one writer per
 * bundle name created by the exported factory. A value whose serializer matches an entry in a
 * fixed table of built-in primitive serializers goes through the matching native getter and
 * setter. Any other type is stored as a JSON string through `NJson`. Writing null removes the key,
 * and reading an absent key gives back null.
 */
package il.co.jaldaza.cemeterynavigation.android

import android.content.Context
import android.content.SharedPreferences

import il.co.jaldaza.cemeterynavigation.services.sharedPreferences.impl.WriterSharePreferencesService
import il.co.jaldaza.docserial.json.NJson

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

private class AndroidSharedPreferencesWriter(
    context: Context,
    private val bundleName: String
) :
    WriterSharePreferencesService.Writer {

    private val preferences = context.getSharedPreferences(bundleName, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    override fun <T> read(name: String, serializer: KSerializer<T>): T {
        // Checking `contains` first makes an absent key read as null instead of the saver's
        // default. For example, an unset Int reads as null, not 0.
        return if (preferences.contains(name)) {
            val saver = getSaver(serializer)
            if (saver != null) {
                saver.get(preferences, name)
            } else {
                // Non-primitive values were written as JSON strings, so the stored text is decoded
                // with the caller's serializer.
                val value = preferences.getString(name, null)
                    ?: throw IllegalArgumentException("Read value is null. ket: $name")
                NJson.decodeFromString(serializer, value)
            }
        } else {
            // Absent keys yield null, which passes through the unchecked cast to T.
            null
        } as T
    }

    override fun <T> write(name: String, serializer: KSerializer<T>, value: T) {
        val preferencesEditor = preferences.edit()
        if (value == null) {
            preferencesEditor.remove(name)
        } else {
            // A saver's `put` returns Unit, which is non-null, so the elvis falls through to JSON
            // encoding only when no saver exists for this serializer.
            getSaver(serializer)?.put(preferencesEditor, name, value)
                ?: preferencesEditor.putString(name, NJson.encodeToString(serializer, value))
        }
        // `apply` updates the in-memory values at once and writes to disk asynchronously.
        preferencesEditor.apply()
    }
}

fun AndroidSharedPreferencesService(context: Context): WriterSharePreferencesService =
    WriterSharePreferencesService({ name -> AndroidSharedPreferencesWriter(context, name) })

/**
 * Adapts a native getter and setter pair into a Saver. The default handed to the getter only
 * matters for an absent key, which `read` checks beforehand.
 */
private fun <T> Saver(
    defaultValue: T,
    readValue: (SharedPreferences, String, defaultValue: T) -> T,
    writeValue: (SharedPreferences.Editor, String, value: T) -> Any?
): Saver<T> {
    return object : Saver<T> {
        override fun get(sharedPreferences: SharedPreferences, key: String): T? {
            return readValue(sharedPreferences, key, defaultValue)
        }

        override fun put(editor: SharedPreferences.Editor, key: String, value: T) {
            writeValue(editor, key, value)
        }
    }
}

/**
 * Looked up by serializer equality, so a type uses a native slot only when its serializer equals
 * one of these. Doubles have no native slot and are kept as a Long of their raw IEEE 754 bits; for
 * example, 1.0 is saved as 4607182418800017408.
 */
private val savers = mapOf<KSerializer<*>, Saver<*>>(
    String.serializer() to Saver("", SharedPreferences::getString, SharedPreferences.Editor::putString),
    Boolean.serializer() to Saver(false, SharedPreferences::getBoolean, SharedPreferences.Editor::putBoolean),
    Int.serializer() to Saver(0, SharedPreferences::getInt, SharedPreferences.Editor::putInt),
    Long.serializer() to Saver(0L, SharedPreferences::getLong, SharedPreferences.Editor::putLong),
    Float.serializer() to Saver(0f, SharedPreferences::getFloat, SharedPreferences.Editor::putFloat),
    Double.serializer() to Saver(
        0.toDouble(),
        { prefs: SharedPreferences, key: String, default: Double -> Double.fromBits(prefs.getLong(key, default.toRawBits())) },
        { editor: SharedPreferences.Editor, key: String, value: Double -> editor.putLong(key, value.toRawBits()) }
    )
)

/**
 * The table holds `Saver<*>`, so the cast is unchecked; pairing each serializer with a saver of
 * the same type keeps it consistent.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> getSaver(serializer: KSerializer<T>): Saver<T>? = savers[serializer] as Saver<T>?
