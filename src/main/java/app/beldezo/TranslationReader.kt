package app.beldezo

/** Gives the keys that a reader has read, one at a time. */
interface TranslationReader : Iterator<TranslationKeyIR>
