package com.coloros.accessibilityassistant.utils

/** The record summary's name for [NetUtils]. */
typealias NetworkUtils = NetUtils
