package il.co.jaldaza.cemeterynavigation.services.datasource.maklefimpl

private val namesList: String = """
        
""".trimIndent()

// Each entry pairs all words but the last (joined) with the last word; entries with fewer than two words are skipped.
val names = namesList
    .split(*charArrayOf())
    .mapNotNull { line ->
        line.split(*charArrayOf())
            .filter { it.isNotBlank() }
            .let {
                if (it.size < 2) return@mapNotNull null
                it.dropLast(1).joinToString("") to it.last()
            }
    }
