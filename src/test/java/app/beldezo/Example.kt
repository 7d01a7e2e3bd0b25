/*
 * Runs a res folder through the CSV form and out again: the Android reader feeds the CSV writer,
 * then the CSV reader feeds both platform writers, each key in turn.
 */
package app.beldezo

import app.beldezo.android.ReaderAndroid
import app.beldezo.android.WriterAndroid
import app.beldezo.apple.WriterApple
import app.beldezo.ir.csv.ReaderCsvIR
import app.beldezo.ir.csv.WriterCsvIR
import java.io.File

/** Reads a res folder into <out>/strings.csv, then that CSV into <out>/android and <out>/apple. */
fun main(args: Array<String>) {
    // Destructuring throws if fewer than two arguments are given, and any extra ones are ignored.
    val (res, out) = args.map(::File)
    val csv = File(out, "strings.csv").apply { parentFile.mkdirs() }
    WriterCsvIR(csv.outputStream()).use { writer -> ReaderAndroid(res).forEach(writer::append) }

    val writers = listOf(WriterAndroid(File(out, "android")), WriterApple(File(out, "apple")))
    csv.inputStream().use(::ReaderCsvIR).forEach { ir -> writers.forEach { it.append(ir) } }
    writers.forEach { it.close() }
}
