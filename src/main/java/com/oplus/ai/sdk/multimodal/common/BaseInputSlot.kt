/*
 * Open input-slot base over FrameInputSlot that bounds the clients' input type parameters.
 */
package com.oplus.ai.sdk.multimodal.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameInputSlot

public open class BaseInputSlot(context: AIContext) : FrameInputSlot(context)
