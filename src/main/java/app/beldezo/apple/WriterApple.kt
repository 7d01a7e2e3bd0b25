/*
 * Writes translation keys into per-locale strings files, one per locale under a "<language
 * tag>.lproj" folder. Each append sends every translation of a key to its locale's writer, which
 * is opened on first use and kept in the map for later keys. close must be called at the end,
 * since it flushes and closes every writer.
 */
package app.beldezo.apple

import app.beldezo.TranslationKeyIR
import app.beldezo.TranslationWriter
import java.io.File
import java.io.OutputStreamWriter
import java.util.Locale

class WriterApple(
    private val dir: File,
    private val fileName: String = "Localizable.strings"
): TranslationWriter {

    private val writers = mutableMapOf<Locale, OutputStreamWriter>()

    override fun append(ir: TranslationKeyIR) {
        ir.translations.forEach {(lang, value) ->
            val out = writers.getOrPut(lang) {
                // Opening the file's output stream truncates any existing file, so each instance
                // starts that locale's file afresh.
                File(dir, "${lang.toLanguageTag()}.lproj/$fileName")
                    .apply {
                        parentFile?.mkdirs()
                        createNewFile()
                    }
                    .let { OutputStreamWriter(it.outputStream(), Charsets.UTF_8) }
            }

            // Metadata lines and the comment are repeated above the entry in every locale's file.
            for ((k,v) in ir.metadata.properties) out.append("/*@ ${k.commented()} = ${v.commented()} */").append('\n')
            ir.metadata.comment?.also { out.append("/* ${it.commented()} */").append('\n') }
            out.append("\"${ir.key.quoted()}\" = \"${value.quoted()}\";").append('\n')
        }
    }

    // Backslash goes first, so the backslashes added for quotes and newlines are not doubled.
    private fun String.quoted() = replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")

    // A "*/" inside would end the comment early.
    private fun String.commented() = replace("*/", "* /")

    override fun close() {
        writers.values.forEach {
            it.flush()
            it.close()
        }
    }
}
