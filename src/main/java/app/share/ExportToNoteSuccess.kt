/*
 * Successful note export with the note's local id and tip text.
 */
package app.share

data class ExportToNoteSuccess(val localId: String, val tips: String) : ExportResult()
