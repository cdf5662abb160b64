/*
 * Sends data to the persistent authentication detector and returns the detector's JSON reply as a
 * string. Both process overloads follow one path inside runAction: make fresh input and output
 * slots, load the data into the input, call detector.process, then read getJsonResult from the
 * output. They differ only in how the input is filled: a Uri passed to setUri together with the
 * client's context, or an in-memory byte array.
 */
package com.oplus.aiunit.common.client

import android.content.Context
import android.net.Uri
import com.oplus.aiunit.common.detector.PersistentAuthenticationDetector
import com.oplus.aiunit.common.slot.PersistentAuthenticationInputSlot
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.base.FrameOutputSlot

class PersistentAuthenticationClient(context: Context) :
    AIConnector<PersistentAuthenticationInputSlot?, FrameOutputSlot?>(
        context,
        PersistentAuthenticationDetector(context),
        "PersistentAuthenticationClient"
    ) {
    fun process(uri: Uri): String {
        return runAction(object : AIConnector.Action<String> {
            override fun run(): String {
                // The cast relies on PersistentAuthenticationDetector producing a
                // PersistentAuthenticationInputSlot, which is needed for setUri and setInputFile.
                val input: PersistentAuthenticationInputSlot =
                    detector.createInputSlot() as PersistentAuthenticationInputSlot
                val output: FrameOutputSlot = detector.createOutputSlot()
                input.setUri(context, uri)
                detector.process(input, output)
                return output.getJsonResult()
            }
        })
    }

    fun process(bytes: ByteArray): String {
        return runAction(object : AIConnector.Action<String> {
            override fun run(): String {
                val input: PersistentAuthenticationInputSlot =
                    detector.createInputSlot() as PersistentAuthenticationInputSlot
                val output: FrameOutputSlot = detector.createOutputSlot()
                // The whole array is passed, with its full size as the length.
                input.setInputFile(bytes, bytes.size)
                detector.process(input, output)
                return output.getJsonResult()
            }
        })
    }

    companion object
}
