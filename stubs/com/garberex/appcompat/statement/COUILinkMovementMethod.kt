/*
 * Stand-in for the COUI UI library's link movement method
 * (com.garberex.appcompat.statement.COUILinkMovementMethod): the one instance that makes link spans
 * in a statement text tappable. (Kotlin, as callers use it as an object.)
 */
package com.garberex.appcompat.statement

import android.text.method.LinkMovementMethod

object COUILinkMovementMethod : LinkMovementMethod()
