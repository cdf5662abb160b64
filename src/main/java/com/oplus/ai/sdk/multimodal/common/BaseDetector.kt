/*
 * Open generic detector that binds the SDK's slot types to FrameDetector under a given detector
 * name.
 */
package com.oplus.ai.sdk.multimodal.common

import android.content.Context
import com.oplus.aiunit.core.base.FrameDetector

public open class BaseDetector<IP : BaseInputSlot, OP:BaseOutputSlot>(context: Context, detectorName: String) : FrameDetector<IP,OP>(context, detectorName)
