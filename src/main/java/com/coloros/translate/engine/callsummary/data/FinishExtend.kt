/*
 * Holds refs as a list of groups, each group a list of Ref.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

@Keep
data class FinishExtend(val refs: List<List<Ref>>)
