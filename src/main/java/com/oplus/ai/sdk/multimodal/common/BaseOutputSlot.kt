/*
 * Open output-slot base over FrameOutputSlot that bounds the clients' output type parameters.
 */
package com.oplus.ai.sdk.multimodal.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameOutputSlot

public open class BaseOutputSlot(context: AIContext) : FrameOutputSlot(context)
