/*
 * Stores a prayer text together with a list of Prayer entries for each Nusah, and returns the
 * entries that match a PrayerSetting's nusah and prayer types. Nusah and PrayerType have private
 * constructors, so their only instances are the fixed companion values, which are found by id or
 * name. Two Nusah values are equal when their ids match, and two PrayerType values are equal when
 * their names match. Prayer.ofMultipleContentTypes turns up to four optional texts of one type
 * into styled entries.
 */
package il.co.jaldaza.cemeterynavigation.data

import kotlinx.serialization.Serializable

class PrayerSet(
    val prayerText: String,
    prayersLists: Map<Nusah, List<Prayer>>
) {
    /**
     * toMap gives the set its own map, so later changes to the caller's map don't affect lookups.
     */
    private val prayersLists = prayersLists.toMap()

    /**
     * getValue throws NoSuchElementException when no list was given for that nusah.
     */
    private fun getPrayersList(nusah: Nusah) =
        prayersLists.getValue(nusah)

    /**
     * Keeps the stored list order; an empty prayerTypes set yields an empty list.
     */
    fun getPrayers(setting: PrayerSetting): List<Prayer> = getPrayersList(setting.nusah)
        .filter { it.prayerType in setting.prayerTypes }

    @Serializable
    class Nusah private constructor(val id: Int, private val name: String) : java.io.Serializable {
        // Two instances are the same Nusah when their ids match
        override fun equals(other: Any?) = other === this || other is Nusah && other.id == id

        override fun hashCode() = id.hashCode()

        override fun toString() = "Nusah(id=$id, name=$name)"

        companion object {
            val Sefaradi = Nusah(1, "Sefaradi")
            val Ashkenazi = Nusah(2, "Ashkenazi")
            val Teimani = Nusah(3, "Teimani")
            /**
             * The list order is Ashkenazi, Sefaradi, Teimani, not id order.
             */
            val values = listOf(Ashkenazi, Sefaradi, Teimani)

            fun ofId(id: Int): Nusah = values.firstOrNull { it.id == id }
                ?: throw IllegalArgumentException("No known Nusah with id $id")
        }
    }

    data class Prayer(
        val text: String,
        val prayerType: PrayerType,
        val prayerStyle: PrayerStyle
    ) {
        companion object {
            /**
             * Only non-null texts become entries, always in the order letter, first title, second
             * title, content; passing just firstTitle and content yields two entries.
             */
            fun ofMultipleContentTypes(
                prayerType: PrayerType,
                letter: String? = null,
                firstTitle: String? = null,
                secondTitle: String? = null,
                content: String? = null
            ): List<Prayer> {
                fun createPrayer(
                    prayerText: String?,
                    prayerStyle: PrayerStyle
                ): Prayer? = prayerText?.let { Prayer(it, prayerType, prayerStyle) }

                return listOfNotNull(
                    createPrayer(letter, PrayerStyle.Letter),
                    createPrayer(firstTitle, PrayerStyle.FirstTitle),
                    createPrayer(secondTitle, PrayerStyle.SecondTitle),
                    createPrayer(content, PrayerStyle.Content)
                )
            }
        }
    }

    enum class PrayerStyle {
        Letter,
        FirstTitle,
        SecondTitle,
        Content;
    }

    @Serializable
    class PrayerType private constructor(val apiName: String, val name: String) : java.io.Serializable {
        /**
         * Equality and hashing use name only, so apiName plays no part.
         */
        override fun equals(other: Any?) = other === this || other is PrayerType && other.name == name

        override fun hashCode() = name.hashCode()

        override fun toString() = "PrayerType(name=$name, apiName=$apiName)"

        companion object {
            // apiName is the Hebrew name used by the API, name an English name
            val Tehilim = PrayerType("תהילים", "Tehilim")
            val Tefilot = PrayerType("תפילות", "Tefilot")
            val Mishnayot = PrayerType("משניות", "Mishnayot")
            val values = listOf(Tehilim, Tefilot, Mishnayot)

            /**
             * Matching is exact, so any other spelling throws.
             */
            fun ofApiName(name: String): PrayerType = values.firstOrNull { it.apiName == name }
                ?: throw IllegalArgumentException("no PrayerType with API-name '$name'.")

            fun ofName(name: String): PrayerType = values.firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("no PrayerType for name '$name'.")
        }
    }

    @Serializable
    data class PrayerSetting(
        val nusah: Nusah,
        val prayerTypes: Set<PrayerType>
    ) : java.io.Serializable
}
