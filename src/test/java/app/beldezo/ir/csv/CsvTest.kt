/*
 * Checks the CSV form in both directions. A written file must read back to equal keys.
 * Hand-written CSV shows how blank cells are read, how the properties cell is split, and what
 * happens when the properties column is missing.
 */
package app.beldezo.ir.csv

import app.beldezo.TranslationKeyIR
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class CsvTest {
    /**
     * Turns CSV text into the full list of keys the reader yields, in order.
     */
    private fun read(csv: String) = ReaderCsvIR(csv.byteInputStream()).asSequence().toList()

    @Test
    fun `a written CSV reads back the same keys`() {
        val bytes = ByteArrayOutputStream()
        WriterCsvIR(bytes).use {
            it.append(TranslationKeyIR("greeting").apply {
                translations[Locale.FRENCH] = "Bonjour, toi"
                translations[Locale.ENGLISH] = "Hello"
                metadata.comment = "First screen"
                metadata.properties["translatable"] = "false"
                metadata.properties["formatted"] = "false"
            })
            it.append(TranslationKeyIR("cups").apply { translations[Locale.ENGLISH] = "Cups" })
        }
        // French was inserted first, so its column comes before English; the header has no comment
        // column, yet the comment still reads back below.
        assertEquals("keys,fr,en,properties", bytes.toString().lines()[0])

        // The comma inside "Bonjour, toi" must survive the write and the read without splitting
        // the row.
        val (greeting, cups) = read(bytes.toString())
        assertEquals("greeting", greeting.key)
        assertEquals(mapOf(Locale.ENGLISH to "Hello", Locale.FRENCH to "Bonjour, toi"), greeting.translations)
        assertEquals("First screen", greeting.metadata.comment)
        assertEquals(mapOf("translatable" to "false", "formatted" to "false"), greeting.metadata.properties)
        assertEquals(mapOf(Locale.ENGLISH to "Cups"), cups.translations)
        assertNull(cups.metadata.comment)
    }

    @Test
    fun `blank cells drop, properties split on the first equals, and the column may be missing`() {
        // The quoted properties cell spans two lines, one property per line. url=a=b splits on its
        // first equals into url and a=b, and bare, with no equals, gets an empty value. The blank
        // fr cell adds no translation.
        val (k) = read("keys,en,fr,properties\nk,Hi,,\"url=a=b\nbare\"\n")
        assertEquals(mapOf(Locale.ENGLISH to "Hi"), k.translations)
        assertEquals(mapOf("url" to "a=b", "bare" to ""), k.metadata.properties)

        // Without a properties column the properties map is simply empty, and the read does not
        // fail.
        val (plain) = read("keys,en\nk,Hi\n")
        assertEquals(mapOf(Locale.ENGLISH to "Hi"), plain.translations)
        assertEquals(emptyMap(), plain.metadata.properties)
    }
}
