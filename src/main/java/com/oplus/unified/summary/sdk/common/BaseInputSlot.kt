/*
 * Open FrameInputSlot subtype; BaseDetector and BaseClient require input slots of this type.
 */
package com.oplus.unified.summary.sdk.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameInputSlot

open class BaseInputSlot(
    context: AIContext
) : FrameInputSlot(context)
