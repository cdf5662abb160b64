/*
 * Defines a protobuf message with four optional fields on tags 1 to 4: plugin name, md5, size and
 * path. It also keeps the bytes of any unrecognised tags in unknownFields. The companion ADAPTER
 * does all the wire work. decode builds an instance tag by tag, encode writes the fields and then
 * the raw unknown bytes, and encodedSize must add up the same parts. The other members compare,
 * hash, print and copy these immutable values.
 */
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.WireField
import okio.ByteString

/**
 * Every field defaults to null, so a decoded message with no bytes for a tag keeps that field
 * null. size travels as an unsigned 64-bit value held in a signed Long.
 */
class PluginInfo(
    @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 1)
    val pluginName: String? = null,
    @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 2)
    val md5: String? = null,
    @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#UINT64", tag = 3)
    val size: Long? = null,
    @field:WireField(adapter = "com.heytap.nearx.protobuff.wire.ProtoAdapter#STRING", tag = 4)
    val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {
    
    /**
     * The builder type is Nothing, so no builder can be returned and this can only throw.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }
    
    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = this.unknownFields
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)
    
    /**
     * unknownFields count toward equality. Two messages with the same four fields but different
     * unrecognised bytes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        return unknownFields == other.unknownFields
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }
    
    override fun hashCode(): Int {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // a message whose fields hash to 0 is recomputed on every call. unknownFields are left
        // out, and equal messages still get equal hashes. Example: if only pluginName is set and
        // it hashes to h, the result is h*37*37*37 = h*50653.
        var result = hashCode
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }
    
    override fun toString(): String {
        // Null fields are skipped, so an all-null message prints as PluginInfo{}.
        val result = mutableListOf<String>()
        if (pluginName != null) result += """pluginName=$pluginName"""
        if (md5 != null) result += """md5=$md5"""
        if (size != null) result += "size=$size"
        if (path != null) result += """path=$path"""
        return result.joinToString(
            prefix = "PluginInfo{",
            separator = ", ",
            postfix = "}"
        )
    }
    
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> =
            object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED,
                javaClass) {
                override fun encodedSize(value: PluginInfo): Int {
                    var size = 0
                    size += STRING.encodedSizeWithTag(1, value.pluginName)
                    size += STRING.encodedSizeWithTag(2, value.md5)
                    size += UINT64.encodedSizeWithTag(3, value.size)
                    size += STRING.encodedSizeWithTag(4, value.path)
                    // This sum must cover exactly what encode writes. A field added to one method
                    // but not the other makes the reported length disagree with the written bytes.
                    size += value.unknownFields.size
                    return size
                }
                
                override fun encode(writer: ProtoWriter, value: PluginInfo) {
                    STRING.encodeWithTag(writer, 1, value.pluginName)
                    STRING.encodeWithTag(writer, 2, value.md5)
                    UINT64.encodeWithTag(writer, 3, value.size)
                    STRING.encodeWithTag(writer, 4, value.path)
                    writer.writeBytes(value.unknownFields)
                }
                
                override fun decode(reader: ProtoReader): PluginInfo {
                    var pluginName: String? = null
                    var md5: String? = null
                    var size: Long? = null
                    var path: String? = null
                    // A tag seen more than once overwrites the earlier value, so the last
                    // occurrence wins. The value returned by forEachTag becomes unknownFields.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> pluginName = STRING.decode(reader)
                            2 -> md5 = STRING.decode(reader)
                            3 -> size = UINT64.decode(reader)
                            4 -> path = STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return PluginInfo(
                        pluginName = pluginName,
                        md5 = md5,
                        size = size,
                        path = path,
                        unknownFields = unknownFields
                    )
                }
                
                // Only unknownFields are dropped. All four known fields, including md5 and path,
                // are kept unchanged.
                override fun redact(value: PluginInfo): PluginInfo {
                    return value.copy(
                        unknownFields = ByteString.EMPTY
                    )
                }
            }
    }
}
