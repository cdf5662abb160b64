/*
 * Replaces every match of the pattern with text the lambda builds.
 */
package app.regex

class RegexReplacer(
    private val pattern: Regex,
    private val replacement: (MatchResult) -> CharSequence,
) {
    fun replace(input: String): String {
        return pattern.replace(input, replacement)
    }
}
