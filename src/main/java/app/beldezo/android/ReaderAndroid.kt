/*
 * Reads every Android string resource file under a directory during construction, merging each
 * string entry by name into one TranslationKeyIR that gathers a translation per locale. The init
 * block fills out before iter is created, because property initializers and init blocks run in
 * declaration order. The merged keys are then handed out one at a time through hasNext and next.
 */
package app.beldezo.android

import app.beldezo.TranslationKeyIR
import app.beldezo.TranslationReader
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import javax.xml.namespace.QName
import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.QNameSerializer
import nl.adaptivity.xmlutil.XmlDeclMode
import nl.adaptivity.xmlutil.core.KtXmlReader
import nl.adaptivity.xmlutil.core.XmlVersion
import nl.adaptivity.xmlutil.serialization.XML
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlOtherAttributes
import nl.adaptivity.xmlutil.serialization.XmlSerialName
import nl.adaptivity.xmlutil.serialization.XmlSerializationPolicy
import nl.adaptivity.xmlutil.serialization.XmlValue
import nl.adaptivity.xmlutil.util.CompactFragment

class ReaderAndroid(dir: File) : TranslationReader {
    val out = mutableMapOf<String, TranslationKeyIR>()
    /**
     * Unknown child elements are skipped, so resource files that also hold other element types can
     * still decode their string entries.
     */
    private val xml = XML {
        repairNamespaces = false
        autoPolymorphic = true
        isInlineCollapsed = true
        defaultPolicy {
            autoPolymorphic = true
            pedantic = false
            typeDiscriminatorName = QName("http://www.w3.org/2001/XMLSchema-instance", "type", "xsi")
            encodeDefault = XmlSerializationPolicy.XmlEncodeDefault.ANNOTATED
            throwOnRepeatedElement = true
            isStrictAttributeNames = true
            isStrictOtherAttributes = true
            this@XML.xmlVersion = XmlVersion.XML11
            this@XML.xmlDeclMode = XmlDeclMode.Minimal
            isStrictBoolean = true
            isXmlFloat = true
            ignoreUnknownChildren()
        }
        // This assignment comes after defaultPolicy, so it replaces the Minimal declaration mode
        // set inside that block.
        xmlDeclMode = XmlDeclMode.Charset
        indent = 4
    }

    init {
        dir.walk().filter { it.isFile }.forEach { file ->
            try {
                // The stream is closed once the file is read, even when it fails to parse.
                val res = FileInputStream(file).use { xml.decodeFromReader<Resources>(KtXmlReader(it)) }
                // The locale comes from the second dash-separated part of the parent folder name:
                // values-fr gives fr, values-pt-rBR gives pt, and plain values falls back to en.
                val langRegion = file.parentFile!!.name
                    .splitToSequence("-")
                    .drop(1)
                    .take(1)
                    .firstOrNull() ?: "en"
                val locale = Locale.forLanguageTag(langRegion)

                res.strings.forEach { entry ->
                    out.getOrPut(entry.name) { TranslationKeyIR(entry.name) }.apply {
                        // Only the first non-null comment is kept, so later files cannot overwrite
                        // it.
                        metadata.comment = metadata.comment ?: entry.comment
                        // Namespaced attributes such as tools:ignore are left out.
                        metadata.properties.putAll(entry.parameters
                            .filterKeys { it.namespaceURI.isEmpty() }
                            .mapKeys { it.key.localPart })
                        // Only a false value is recorded; a later file saying true does not remove
                        // it.
                        if (!entry.translatable) metadata.properties["translatable"] = "false"
                        // Two files that resolve to the same locale write to the same slot, and
                        // the later file's text wins.
                        translations[locale] = entry.content.contentString
                    }

                }
            } catch (e: Throwable) {
                // The whole file is decoded before any merging, so a file that fails to parse adds
                // nothing.
                e.printStackTrace()
            }
        }
    }

    private val iter = out.values.iterator()

    override fun hasNext(): Boolean {
        return iter.hasNext()
    }

    override fun next(): TranslationKeyIR {
        return iter.next()
    }

    /**
     * A file with no string elements decodes to an empty list.
     */
    @XmlSerialName("resources")
    @Serializable
    private data class Resources(
        val strings: List<StringDefinition> = emptyList(),
    )

    @XmlSerialName("string")
    @Serializable
    private data class StringDefinition(
        @XmlElement(value = false)
        @XmlSerialName("name")
        val name: String,
        @XmlSerialName("translatable")
        @XmlElement(value = false)
        val translatable: Boolean = true,
        @XmlSerialName("comment")
        @XmlElement(value = false)
        val comment: String?,
        @XmlOtherAttributes
        val parameters: Map<@Serializable(QNameSerializer::class) QName, String> = emptyMap(),
        @XmlValue
        val content: CompactFragment = CompactFragment(""),
    )

}
