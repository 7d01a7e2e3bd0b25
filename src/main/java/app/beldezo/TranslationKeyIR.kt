package app.beldezo

import java.util.Locale

/** One key with its text per locale; the form every reader gives and every writer takes. */
class TranslationKeyIR(val key: String) {
    /** Insertion order is kept: WriterCsvIR's columns come in first-seen order. */
    val translations = LinkedHashMap<Locale, String>()
    val metadata = Metadata()

    class Metadata {
        // Null when there is none; CsvTest expects a key without a comment to read back as null,
        // not empty.
        var comment: String? = null
        val properties = mutableMapOf<String, String>()
    }
}
