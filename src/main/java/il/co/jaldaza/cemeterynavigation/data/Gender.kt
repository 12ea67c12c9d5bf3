/*
 * Links each Gender to a Hebrew letter and parses that letter back, failing on any other string.
 */
package il.co.jaldaza.cemeterynavigation.data

enum class Gender(val hebrewName: String) {
    Male("ז"),
    Female("נ");

    companion object {

        /**
         * Cached once because values() builds a new array per call.
         */
        private val values = values()

        fun fromHebrewLetter(value: String): Gender =
            values.firstOrNull { it.hebrewName == value }
                ?: throw IllegalArgumentException("'$value' is illegal hebrew letter for Gender.")
    }
}
