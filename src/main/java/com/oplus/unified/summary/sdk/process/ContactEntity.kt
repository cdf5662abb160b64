/*
 * Holds optional contact name, phone, company and position, all defaulting null.
 */
package com.oplus.unified.summary.sdk.process

data class ContactEntity(
    val name: String? = null,
    val phone: String? = null,
    val company: String? = null,
    val position: String? = null,
)
