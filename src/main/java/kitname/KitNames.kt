package kitname

/**
 * Kit names of the AI writer panels. No scene of this runtime carries them (see
 * kitscene.KitScene), so a pending panel matches them only when a writer kit registers under
 * these names.
 */
object ConfigHub {
    fun writerKitName(): String = "AIWriter"
}

object WritingKitNames {
    fun kitName(): String = "AIWriting"
}
