/*
 * Stand-in for the cloud-config SDK annotation
 * com.heytap.nearx.tangramconfig.anotation.FieldIndex: the position of an entity field in a config
 * row.
 */
package com.heytap.nearx.tangramconfig.anotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class FieldIndex(val index: Int)
