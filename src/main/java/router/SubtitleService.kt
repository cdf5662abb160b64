package router

/**
 * What the subtitle module's service side offers to the card providers: starting the live
 * subtitles once the AI model is in place.
 */
interface SubtitleService {
    fun startDownload(pkgName: String?, switchSender: Boolean, isPlayInquireTipAudioDuration: Boolean)
}
