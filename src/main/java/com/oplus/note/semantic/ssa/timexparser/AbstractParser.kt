package com.oplus.note.semantic.ssa.timexparser

import com.oplus.note.semantic.ssa.base.SemanticTime

/**
 * Abstract class for parsers.
 *
 * Subclasses should implement the [parser] method to parse the timex string.
 */
abstract class AbstractParser {
    /**
     * Parse the timex string and return true if successful.
     *
     * @param semanticTime The semantic time object to populate with the parsed information.
     * @param timexString The timex string to parse.
     * @return True if the parsing was successful, false otherwise.
     */
    abstract fun parser(semanticTime: SemanticTime, timexString: String): Boolean
}
