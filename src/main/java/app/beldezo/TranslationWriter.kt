package app.beldezo

import java.io.Closeable

/** Takes keys with append(); the output is written on close(). */
interface TranslationWriter : Closeable {
    /**
     * Only hands the key over; by the contract above, nothing is output until close().
     */
    fun append(ir: TranslationKeyIR)
}
