/*
 * Failed note export with a code and an optional message.
 */
package app.share

data class ExportToNoteFail(val code: Int, val msg: String? = null) : ExportResult()
