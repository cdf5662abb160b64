/*
 * Binds the note export detect name to ExportOutputSlot outputs and reports a two-entry memory
 * pool configuration. It also defines the parameter keys that NoteExportClient uses to pass the
 * XML path and the file name.
 */
package com.oplus.aiunit.common.detector

import android.content.Context
import com.oplus.aiunit.common.slot.ExportOutputSlot
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameInputSlot
import com.oplus.aiunit.core.data.DetectName

class ExportDetector(context: Context) :
    FrameDetector<FrameInputSlot?, ExportOutputSlot?>(context, DetectName.NOTE_EXPORT_DOC) {
    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(512, 512)
    }

    public override fun createOutputSlot(): ExportOutputSlot {
        return ExportOutputSlot(this)
    }

    companion object {
        const val PARAM_KEY_EXPORT_XML_PATH: String = "export_xml_path"
        const val PARAM_KEY_EXPORT_FILE_NAME: String = "export_file_name"
    }
}
