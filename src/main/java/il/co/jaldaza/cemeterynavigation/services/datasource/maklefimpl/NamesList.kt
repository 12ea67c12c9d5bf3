package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

private val namesList: String = """
        משה כהן
        אברהם לוי
        יצחק מזרחי
        יעקב פרץ
        דוד ביטון
        שמואל דהן
        בן ציון אזולאי
        חיים פרידמן
""".trimIndent()

// Each entry pairs all words but the last (joined) with the last word; entries with fewer than two words are skipped.
val names = namesList
    .split('\n')
    .mapNotNull { line ->
        line.split(' ')
            .filter { it.isNotBlank() }
            .let {
                if (it.size < 2) return@mapNotNull null
                it.dropLast(1).joinToString(" ") to it.last()
            }
    }
