/*
 * Reads the whole CSV table into translation keys up front, then hands them out one at a time
 * through the reader interface. The first row names the columns. The first column holds each key,
 * and an optional "properties" column holds newline-separated key=value pairs. Every other column
 * is a language tag.
 */
package app.beldezo.ir.csv

import app.beldezo.TranslationKeyIR
import app.beldezo.TranslationReader
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVRecord
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

class ReaderCsvIR(input: InputStream) : TranslationReader {
    private val data = mutableListOf<TranslationKeyIR>()
    private val iter: Iterator<TranslationKeyIR>

    init {
        // An empty header list makes the parser read the column names from the first row, and
        // skipping the header record keeps that row out of the data. The comment marker matches
        // the writer's.
        val format = CSVFormat.DEFAULT.builder()
            .setHeader(*arrayOf())
            .setSkipHeaderRecord(true)
            .setCommentMarker('\u0003')
            .get()

        val parser = format.parse(input.reader())
        for (record in parser) {
            val ir = TranslationKeyIR(record.get(0))

            ir.metadata.comment = record.comment?.takeIf { !it.isBlank() }

            // properties are in their own column
            record.getOrNull("properties")?.let { properties ->
                val propMap = properties.split("\n")
                    .filter { !it.isBlank() }
                    .associate {
                        // With limit = 2, later equals signs stay in the value, so "a=b=c" gives a
                        // to "b=c". A line without "=" gets an empty value, and a repeated key
                        // keeps its last value.
                        val kv = it.split("=", limit = 2)
                        kv[0] to kv.getOrNull(1).orEmpty()
                    }

                if (propMap.isNotEmpty()) {
                    ir.metadata.properties.putAll(propMap)
                }
            }

            // get translations
            val languageMap = record.toMap()
                .toMutableMap()
                .also {
                    // Removes the key column by its header name, so only language columns are
                    // left.
                    it.remove(record.parser.headerNames[0])
                    it.remove("properties")
                }
                .entries
                .associate { Locale.forLanguageTag(it.key) to it.value }
                .filter { it.value.isNotBlank() }
                .toSortedMap(compareBy<Locale> { it.toLanguageTag() })
            ir.translations.putAll(languageMap)

            data.add(ir)
        }

        iter = data.iterator()
    }

    /**
     * isSet is false when the header has no such column or this row is too short to reach it.
     */
    private fun CSVRecord.getOrNull(key: String): String? = if (this.isSet(key)) {
        this.get(key)
    } else {
        null
    }

    override fun hasNext(): Boolean = iter.hasNext()
    override fun next(): TranslationKeyIR = iter.next()
}
