/*
 * Holds a numeric result code with an optional message, empty by default.
 */
package app.check

data class DataCheckResult(
    val code: Int,
    val msg: String = ""
) {
    companion object
}
