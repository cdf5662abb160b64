/*
 * Open FrameOutputSlot subclass that adds nothing, built from an AIContext.
 */
package com.oplus.aiunit.translation.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameOutputSlot

open class BaseOutputSlot(context: AIContext) : FrameOutputSlot(context)
