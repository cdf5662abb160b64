package notepage

/**
 * A summary page shown over the subtitle window that can save what it shows to a note.
 */
interface NotePage {
    fun saveNote()
}
