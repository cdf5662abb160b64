/*
 * Maps each entry to its package name, keeping order and duplicates.
 */
@file:JvmName("AudioDetailUtils")

package com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio

import java.util.stream.Collectors

fun ArrayList<AudioDetailData>.toPackageNames(): List<String> =
    stream().map { it.packageName }.collect(Collectors.toList())
