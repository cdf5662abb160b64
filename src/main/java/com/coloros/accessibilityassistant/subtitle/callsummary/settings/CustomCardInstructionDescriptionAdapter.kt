package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import com.garberex.appcompat.card.CardInstructionDescriptionAdapter

/**
 * 设置页顶部图文说明卡片的页面适配器（说明类型 1），按 [CardInstructionDescriptionAdapter] 展示图片、标题和描述
 */
class CustomCardInstructionDescriptionAdapter : CardInstructionDescriptionAdapter()
