/*
 * Open FrameInputSlot subclass that adds nothing, built from an AIContext.
 */
package com.oplus.aiunit.translation.common

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameInputSlot

open class BaseInputSlot(context: AIContext) : FrameInputSlot(context)
