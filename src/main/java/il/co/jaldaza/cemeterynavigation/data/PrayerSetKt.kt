/*
 * Entry point that calls PrayerSet.PrayerSetting.serializer() and discards the result.
 */
@file:JvmName("PrayerSetKt")

package il.co.jaldaza.cemeterynavigation.data

fun main() {
    PrayerSet.PrayerSetting.serializer()
}
