/*
 * Decides which EntityType a piece of text is. An entity list whose name exactly matches the text
 * is tried first. Otherwise the text is classed as EMAIL if it parses as an address, then WEB if
 * it matches Android's URL pattern, and PHONE in all other cases. This includes null or empty
 * content.
 */
package app.share

import android.util.Patterns
import com.coloros.translate.engine.callsummary.data.Entity
import java.util.regex.Pattern

object EntityTypeResolver {

    /**
     * Matches the "Display Name <address>" form, with the name optionally quoted; group 2 is the
     * part inside the angle brackets.
     */
    private val NAME_EMAIL_PATTERN: Pattern = Pattern.compile(
        "\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*"
    )

    private fun getEmailAddress(str: String): String? {
        val matcher = NAME_EMAIL_PATTERN.matcher(str)
        return if (matcher.matches()) matcher.group(2) else str
    }

    /**
     * Maps the engine's type strings onto EntityType; TIME folds into SCHEDULE and EXPORT_ADDRESS
     * folds into ADDRESS, and an unknown string gives null.
     */
    private fun getEntityType(typeStr: String): EntityType? {
        return when (typeStr) {
            Entity.NO_TIME_SCHEDULE -> EntityType.NO_TIME_SCHEDULE
            Entity.SCHEDULE, Entity.TIME -> EntityType.SCHEDULE
            Entity.EXPRESS -> EntityType.EXPRESS
            Entity.ADDRESS, Entity.EXPORT_ADDRESS -> EntityType.ADDRESS
            Entity.PHONE -> EntityType.PHONE
            Entity.EMAIL -> EntityType.EMAIL
            Entity.WEB -> EntityType.WEB
            else -> null
        }
    }

    private fun isValidEmailAddress(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        val email = getEmailAddress(str) ?: return false
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isWebUrl(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        return Patterns.WEB_URL.matcher(str).matches()
    }

    fun resolveType(content: String?, list: List<Entity>?): EntityType? {
        // 先根据实体列表中的类型判断
        list?.forEach { entity ->
            val type = entity.type
            // The first entity whose name equals content decides the result outright. If its type
            // is unknown, null is returned and the regex checks below are skipped.
            if (type != null && content == entity.name) {
                return getEntityType(type)
            }
        }
        // 再根据正则表达式判断
        return when {
            isValidEmailAddress(content) -> EntityType.EMAIL
            isWebUrl(content) -> EntityType.WEB
            else -> EntityType.PHONE
        }
    }
}
