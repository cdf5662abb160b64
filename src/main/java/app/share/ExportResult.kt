/*
 * Sealed base type for the outcomes of file and note exports.
 */
package app.share

sealed class ExportResult {
}
