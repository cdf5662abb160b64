package notepage

/**
 * Holds the note page that is showing, so the subtitle window's save button reaches it.
 * A page sets itself as current while it shows and clears it (null) when it closes.
 */
class NotePageRegistry private constructor() {

    @Volatile
    private var currentPage: NotePage? = null

    fun getCurrentPage(): NotePage? = currentPage

    fun setCurrentPage(page: NotePage?) {
        currentPage = page
    }

    companion object {
        private val instance = NotePageRegistry()

        @JvmStatic
        fun getInstance(): NotePageRegistry = instance
    }
}
