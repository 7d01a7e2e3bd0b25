/*
 * Buffers every appended key in memory and writes the whole CSV only when close is called, using
 * the column layout the CSV reader parses back.
 */
package app.beldezo.ir.csv

import app.beldezo.TranslationKeyIR
import app.beldezo.TranslationWriter
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter
import java.io.OutputStream
import java.io.OutputStreamWriter

class WriterCsvIR(private val output: OutputStream) : TranslationWriter {
    private val items = mutableListOf<TranslationKeyIR>()

    private val format = CSVFormat.DEFAULT.builder()
        .setCommentMarker('\u0003')
        .setRecordSeparator("\n")
        .get()

    override fun append(ir: TranslationKeyIR) {
        items.add(ir)
    }

    override fun close() {
        // Languages are taken in first-seen order, so the columns follow the order in which the
        // keys first used them.
        val langs = items
            .flatMap { it.translations.keys }
            .distinct()
        // use closes the writer, and with it the underlying output stream.
        output.writer().use {
            val printer = CSVPrinter(it, format)
            printer.printRecord(listOf("keys") + langs.map { l -> l.toLanguageTag() } + "properties")
            items.forEach { item ->
                item.metadata.comment?.let { c -> printer.printComment(c) }
                // A key that lacks a language gets an empty cell. Properties are joined with
                // newlines into one cell, which the reader splits again.
                printer.printRecord(
                    listOf(item.key) + langs.map { l -> item.translations[l] } + item.metadata.properties.entries.joinToString(
                        separator = "\n",
                    ) { p -> "${p.key}=${p.value}" },
                )
            }
            it.flush()
        }
    }
}
