/*
 * Gives Gson the complete GeneratePPTRecommendedResult type through a TypeToken subclass.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.result.GeneratePPTRecommendedResult

internal class PptRecommendedResultType: TypeToken<GeneratePPTRecommendedResult>()
