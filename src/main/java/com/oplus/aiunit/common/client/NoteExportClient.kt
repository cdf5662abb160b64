/*
 * Exports a note by passing an XML file path and a target file name to the note export detector
 * and wrapping its reply. Inside the action given to runAction, the detector makes fresh input and
 * output slots. The two strings go in as custom parameters under ExportDetector's keys. After
 * detector.process, the output's result code and result text are copied into a new
 * NoteExportResult.
 */
package com.oplus.aiunit.common.client

import android.content.Context
import com.oplus.aiunit.common.detector.ExportDetector
import com.oplus.aiunit.common.result.NoteExportResult
import com.oplus.aiunit.common.slot.ExportOutputSlot
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.base.FrameInputSlot

class NoteExportClient(context: Context) :
    AIConnector<FrameInputSlot?, ExportOutputSlot?>(
        context,
        ExportDetector(context),
        "NoteExportClient"
    ) {
    /**
     * 根据xml生成导出数据
     *
     * @param filePath xml文件的路径
     * @param fileName 待保存文件的名称
     * @return 返回一个笔记导出结果对象
     */
    fun process(filePath: String, fileName: String): NoteExportResult {
        return runAction(object : AIConnector.Action<NoteExportResult> {
            override fun run(): NoteExportResult {
                val input: FrameInputSlot = detector.createInputSlot()
                // The cast holds because ExportDetector overrides createOutputSlot to return an
                // ExportOutputSlot, which is needed to read resultCode and result.
                val output: ExportOutputSlot = detector.createOutputSlot() as ExportOutputSlot

                input.setCustomParam(ExportDetector.PARAM_KEY_EXPORT_XML_PATH, filePath)
                input.setCustomParam(ExportDetector.PARAM_KEY_EXPORT_FILE_NAME, fileName)
                detector.process(input, output)

                val vo = NoteExportResult()
                vo.setResultCode(output.resultCode)
                vo.setJson(output.result)

                return vo
            }
        })
    }

    companion object
}
