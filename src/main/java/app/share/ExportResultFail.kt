/*
 * Failed file export with an optional error message.
 */
package app.share

data class ExportResultFail(val errorMsg: String?) : ExportResult()
