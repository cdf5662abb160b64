/*
 * Open FrameDetector fixed to this SDK's input and output slot types, built from a detector name.
 */
package com.oplus.unified.summary.sdk.common

import android.content.Context
import com.oplus.aiunit.core.base.FrameDetector

open class BaseDetector<IP : BaseInputSlot, OP : BaseOutputSlot> constructor(
    context: Context, detectorName: String
) : FrameDetector<IP, OP>(context, detectorName)
