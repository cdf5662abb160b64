/*
 * Open FrameOutputSlot subtype; BaseDetector and BaseClient require output slots of this type.
 */
package com.oplus.unified.summary.sdk.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameOutputSlot

open class BaseOutputSlot(
    context: AIContext
) : FrameOutputSlot(context)
