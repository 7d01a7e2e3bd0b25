/*
 * Checks the Android reader and writer against the example res folder and temporary folders.
 * Reading merges every values folder into one key per name, keeping the comment and the
 * attributes. Writing and then reading back keeps the attributes. Locale naming is checked both
 * ways: values-en-rGB reads as English, and Locale.UK is written to values-en-rGB.
 */
package app.beldezo.android

import app.beldezo.TranslationKeyIR
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals

class AndroidTest {
    private val res = File("example/res")

    @Test
    fun `reads every values folder into one key per name`() {
        // Keys are looked up by name, so the test does not depend on the order the reader yields
        // them.
        val keys = ReaderAndroid(res).asSequence().associateBy { it.key }
        assertEquals(setOf("app_name", "greeting", "raw", "cups"), keys.keys)
        val greeting = keys.getValue("greeting")
        // The backslash before each dollar sign keeps %1$s literal in the Kotlin string, matching
        // the placeholder in the resource text.
        assertEquals(mapOf(Locale.ENGLISH to "Hello, %1\$s!", Locale.FRENCH to "Bonjour, %1\$s !"), greeting.translations)
        assertEquals("Shown on the first screen", greeting.metadata.comment)
        // The comment is held apart from the properties, so the properties map stays empty for
        // this key.
        assertEquals(emptyMap(), greeting.metadata.properties)
        assertEquals(mapOf("translatable" to "false"), keys.getValue("app_name").metadata.properties)
        assertEquals(mapOf("formatted" to "false"), keys.getValue("raw").metadata.properties)
    }

    @Test
    fun `skips what is not a string and names the locale by the folder's first part`() {
        // The plurals entry and the unparsable values-de file must both be skipped without failing
        // the read, leaving only the string k.
        val dir = createTempDirectory().toFile()
        File(dir, "values-en-rGB").mkdirs()
        File(dir, "values-en-rGB/strings.xml").writeText(
            """<resources xmlns:tools="http://schemas.android.com/tools">
              |<plurals name="p"><item quantity="one">x</item></plurals>
              |<string name="k" tools:ignore="MissingTranslation">Colour</string></resources>""".trimMargin()
        )
        File(dir, "values-de").mkdirs()
        File(dir, "values-de/strings.xml").writeText("not xml")
        val keys = ReaderAndroid(dir).asSequence().toList()
        assertEquals(listOf("k"), keys.map { it.key })
        assertEquals(mapOf(Locale.ENGLISH to "Colour"), keys[0].translations)
        // The tools:ignore attribute is not kept as a property.
        assertEquals(emptyMap(), keys[0].metadata.properties)
    }

    @Test
    fun `writes one values folder per locale and reads back the same`() {
        val out = createTempDirectory().toFile()
        WriterAndroid(out).use { writer -> ReaderAndroid(res).forEach(writer::append) }
        val en = File(out, "values/strings.xml").readText()
        // The check asks for single quotes in the XML declaration, so output with double quotes
        // there would fail it.
        assertContains(en, "<?xml version='1.0'")
        assertContains(en, """<string name="app_name" translatable="false">Teapot</string>""")
        assertContains(en, """<string name="greeting" comment="Shown on the first screen">Hello, %1${'$'}s!</string>""")
        assertContains(File(out, "values-fr/strings.xml").readText(), """<string name="cups">Tasses</string>""")

        // Reading the written folders back checks that translatable and formatted survive the
        // round trip as attributes.
        val again = ReaderAndroid(out).asSequence().associateBy { it.key }
        assertEquals(mapOf("formatted" to "false"), again.getValue("raw").metadata.properties)
        assertEquals(mapOf("translatable" to "false"), again.getValue("app_name").metadata.properties)

        // A region takes Android's "-r" form.
        WriterAndroid(out).use { it.append(TranslationKeyIR("k").apply { translations[Locale.UK] = "Colour" }) }
        // The reader names the locale by the folder's language part only, so the key written for
        // Locale.UK reads back under Locale.ENGLISH.
        assertEquals(listOf("Colour"), ReaderAndroid(File(out, "values-en-rGB")).asSequence().map { it.translations.getValue(Locale.ENGLISH) }.toList())
    }
}
