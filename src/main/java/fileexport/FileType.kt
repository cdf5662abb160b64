package fileexport

/**
 * The file formats the summary page can export, by the filetype name sent to and returned by the
 * page (see ExportFileBean.filetype).
 */
enum class FileType(val type: String) {
    PDF("pdf"),
    IMG("img"),
    EXCEL("excel"),
    WORD("word"),
}
