/*
 * Checks the Localizable.strings files the Apple writer makes. It writes one lproj folder per
 * locale, and each key has a properties line and a comment line above it. Quotes, backslashes and
 * newlines in keys and values are escaped.
 */
package app.beldezo.apple

import app.beldezo.TranslationKeyIR
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals

class WriterAppleTest {
    @Test
    fun `writes one lproj folder per locale with properties and comment before the key`() {
        val out = createTempDirectory().toFile()
        WriterApple(out).use {
            it.append(TranslationKeyIR("greeting").apply {
                translations[Locale.ENGLISH] = "Hello"
                translations[Locale.FRENCH] = "Bonjour"
                metadata.comment = "First screen"
                metadata.properties["translatable"] = "false"
            })
        }
        // Only the French file is compared in full; the next check asserts just that the English
        // folder exists beside it.
        assertEquals(
            "/*@ translatable = false */\n/* First screen */\n\"greeting\" = \"Bonjour\";\n",
            File(out, "fr.lproj/Localizable.strings").readText(),
        )
        // The set must hold exactly these two names, so the writer puts nothing else at the top of
        // the output folder.
        assertEquals(setOf("en.lproj", "fr.lproj"), out.list()!!.toSet())
    }

    @Test
    fun `escapes quotes, backslashes and newlines`() {
        val out = createTempDirectory().toFile()
        WriterApple(out).use {
            it.append(TranslationKeyIR("say \"hi\"").apply { translations[Locale.ENGLISH] = "Say \"hi\" \\ now\nplease" })
        }
        // Key and value are escaped alike: a quote becomes backslash-quote, a backslash is
        // doubled, and a newline becomes backslash-n.
        assertEquals(
            "\"say \\\"hi\\\"\" = \"Say \\\"hi\\\" \\\\ now\\nplease\";\n",
            File(out, "en.lproj/Localizable.strings").readText(),
        )
    }
}
