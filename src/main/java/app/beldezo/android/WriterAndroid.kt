/*
 * Collects translation keys into per-locale lists and, when closed, writes each locale as an
 * Android string resource XML file under the output directory. append must run before close: each
 * call adds one entry per locale the key has, and close serializes each locale's list into a
 * values directory chosen from its language tag.
 */
package app.beldezo.android

import app.beldezo.TranslationKeyIR
import app.beldezo.TranslationWriter
import java.io.File
import java.util.Locale
import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.XmlDeclMode
import nl.adaptivity.xmlutil.core.KtXmlWriter
import nl.adaptivity.xmlutil.core.XmlVersion
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlSerializationPolicy
import nl.adaptivity.xmlutil.serialization.XmlValue
import nl.adaptivity.xmlutil.util.CompactFragment

/**
 * default is compared with Locale.toLanguageTag(), so it must be the full tag, such as "en-GB",
 * for a regional locale to go to the plain values directory.
 */
class WriterAndroid(
    private val outputDirectory: File,
    private val fileName: String = "strings.xml",
    private val default: String = "en"
) : TranslationWriter {

    @Serializable
    @XmlSerialName("resources")
    private data class Resources(
        val strings: List<StringDefinition> = emptyList()
    )

    /**
     * name, translatable and comment are written as attributes of <string>, and content becomes
     * its body as a raw fragment, so markup inside a translation is kept as XML.
     */
    @Serializable
    @XmlSerialName("string")
    private data class StringDefinition(
        @property:XmlElement(false)
        @property:XmlSerialName("name")
        val name: String,

        @property:XmlSerialName("translatable")
        @property:XmlElement(false)
        val translatable: Boolean = true,

        @property:XmlSerialName("comment")
        @property:XmlElement(false)
        val comment: String?,

        @property:XmlElement(false)
        val parameters: Map<String, String>? = null,

        @property:XmlValue
        val content: CompactFragment = CompactFragment("")
    )

    private val xml = XML {
        recommended {
            ignoreUnknownChildren()
            pedantic = false
            // With NEVER, translatable="true" is left out, so only translatable="false" appears in
            // the output.
            encodeDefault = XmlSerializationPolicy.XmlEncodeDefault.NEVER
        }
        xmlDeclMode = XmlDeclMode.Charset
        xmlVersion = XmlVersion.XML10
    }

    /**
     * mutableMapOf keeps insertion order, so files are written in the order locales first
     * appeared.
     */
    private val resources = mutableMapOf<Locale, MutableList<StringDefinition>>()

    override fun append(ir: TranslationKeyIR) {
        // translatable is false only when the property is exactly "false"; a missing value or
        // "FALSE" gives true.
        ir.translations.forEach { (locale, translation) ->
            resources.getOrPut(locale) { mutableListOf() }.add(StringDefinition(
                name = ir.key,
                translatable = ir.metadata.properties["translatable"] != "false",
                comment = ir.metadata.comment,
                content = CompactFragment(translation),
                parameters = ir.metadata.properties.toMutableMap().apply {
                    // Removed so translatable is not repeated among the parameters; the rest are
                    // sorted by key so their order doesn't depend on the input map.
                    this.remove("translatable")
                }.toSortedMap()
            ))
        }
    }

    override fun close() {
        resources.keys.forEach { locale ->
            val res = Resources(resources[locale]!!)

            // The default language goes to the unqualified "values" directory
            val destination = if (locale.toLanguageTag() == default) {
                File(outputDirectory, "values/$fileName")
            } else {
                // Android names a region "-r": "en-GB" goes to "values-en-rGB". Tags that form
                // can't hold, such as "zh-Hant-TW" or "es-419", take the "b+" form.
                val tag = locale.toLanguageTag()
                // For example, "fr" gives "values-fr", "pt-BR" gives "values-pt-rBR", and "es-419"
                // fails the match and gives "values-b+es+419".
                val qualifier = if (tag.matches(Regex("[a-z]+(-[A-Z]{2})?"))) tag.replace("-", "-r")
                    else "b+" + tag.replace('-', '+')
                File(outputDirectory, "values-$qualifier/$fileName")
            }

            // Creates the directory if it is missing; outputStream then replaces any existing
            // file.
            destination.parentFile?.mkdirs()

            destination.outputStream().writer(Charsets.UTF_8).use {
                xml.encodeToWriter(
                    KtXmlWriter(
                        writer = it,
                        xmlDeclMode = XmlDeclMode.Minimal,
                        xmlVersion = XmlVersion.XML10
                    ),
                    res
                )
                it.flush()
            }
        }
    }
}
