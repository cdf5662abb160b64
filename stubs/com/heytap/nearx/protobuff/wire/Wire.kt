/*
 * Stand-ins for the cloud-config SDK's bundled protobuf runtime com.heytap.nearx.protobuff.wire:
 * the served Square Wire runtime (com.squareup.wire, wire-runtime-jvm) does the encoding.
 */
package com.heytap.nearx.protobuff.wire

typealias Message<M, B> = com.squareup.wire.Message<M, B>
typealias ProtoAdapter<E> = com.squareup.wire.ProtoAdapter<E>
typealias ProtoReader = com.squareup.wire.ProtoReader
typealias ProtoWriter = com.squareup.wire.ProtoWriter
typealias FieldEncoding = com.squareup.wire.FieldEncoding
typealias WireField = com.squareup.wire.WireField
