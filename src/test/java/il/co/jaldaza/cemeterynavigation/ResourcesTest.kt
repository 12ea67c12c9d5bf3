package il.co.jaldaza.cemeterynavigation

import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File

/**
 * Every `R.<type>.<name>` that the Kotlin sources take from the app's own R (imported as
 * il.co.jaldaza.cemeterynavigation.R or il.co.jaldaza.mobile.utils.R, or used from the R's own
 * package) must exist in the R that aapt builds from src/main/res.
 */
class ResourcesTest {

    private val appRImports = setOf("il.co.jaldaza.cemeterynavigation.R", "il.co.jaldaza.mobile.utils.R")
    private val rPackages = setOf("il.co.jaldaza.cemeterynavigation", "il.co.jaldaza.mobile.utils")

    // A qualified R (android.R, androidx.appcompat.R, ...) is preceded by a dot and is skipped.
    private val rUse = Regex("""(?<![\w.])R\.([a-z]+)\.(\w+)""")

    private fun usesAppR(source: String): Boolean {
        val pkg = Regex("""^\s*package\s+([\w.]+)""", RegexOption.MULTILINE).find(source)?.groupValues?.get(1)
        val imports = Regex("""^\s*import\s+([\w.]+)\s*$""", RegexOption.MULTILINE).findAll(source).map { it.groupValues[1] }
        return pkg in rPackages || imports.any { it in appRImports }
    }

    @Test
    fun everyAppResourceUsedByTheCodeExists() {
        val sources = File(System.getProperty("basedir") ?: ".", "src/main/java")
            .walkTopDown().filter { it.isFile && it.extension == "kt" }.toList()
        assertTrue("no Kotlin sources found under $sources", sources.isNotEmpty())

        val uses = sources.map { it.readText() }.filter(::usesAppR)
            .flatMap { source -> rUse.findAll(source).map { it.groupValues[1] to it.groupValues[2] } }
            .toSortedSet(compareBy({ it.first }, { it.second }))
        assertTrue("no R uses found", uses.isNotEmpty())

        val missing = uses.filterNot { (type, name) ->
            runCatching { Class.forName("il.co.jaldaza.cemeterynavigation.R\$$type").getField(name) }.isSuccess
        }
        if (missing.isNotEmpty()) {
            fail("${missing.size} resources used in code are missing:\n" +
                missing.joinToString("\n") { (type, name) -> "R.$type.$name" })
        }
    }
}
