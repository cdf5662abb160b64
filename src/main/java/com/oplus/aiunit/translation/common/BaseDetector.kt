/*
 * Narrows FrameDetector slot types to BaseInputSlot and BaseOutputSlot subtypes, passing context
 * and name unchanged.
 */
package com.oplus.aiunit.translation.common

import android.content.Context
import com.oplus.aiunit.core.base.FrameDetector

open class BaseDetector<IP : BaseInputSlot, OP : BaseOutputSlot>(
    context: Context, detectorName: String
) : FrameDetector<IP, OP>(context, detectorName)
