/*
 * Value holder for three package names plus pocket-studio, split-screen and rect data, compared
 * field by field. equals and hashCode both cover all seven fields in the same order, including the
 * two private flags, so equal instances hash alike. rect is compared by map contents, so changing
 * that map after storing an instance in a hash-based collection changes its hash and can make it
 * unfindable.
 */
package com.coloros.accessibilityassistant.utils

import java.util.HashMap

class ThreePackageInfo(
    val firstPackage: String,
    val secondPackage: String,
    val thirdPackage: String,
    val isPocketStudio: Boolean = false,
    val rect: HashMap<*, *>,
    private val isMiniPocketStudio: Boolean = false,
    private val isInSplitScreenMode: Boolean = false
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThreePackageInfo) return false

        if (firstPackage != other.firstPackage) return false
        if (secondPackage != other.secondPackage) return false
        if (thirdPackage != other.thirdPackage) return false
        if (isPocketStudio != other.isPocketStudio) return false
        if (rect != other.rect) return false
        if (isMiniPocketStudio != other.isMiniPocketStudio) return false
        return isInSplitScreenMode == other.isInSplitScreenMode
    }

    /**
     * Combines the fields with the usual multiplier of 31. Boolean.hashCode yields 1231 for true
     * and 1237 for false.
     */
    override fun hashCode(): Int {
        var result = firstPackage.hashCode()
        result = 31 * result + secondPackage.hashCode()
        result = 31 * result + thirdPackage.hashCode()
        result = 31 * result + isPocketStudio.hashCode()
        result = 31 * result + rect.hashCode()
        result = 31 * result + isMiniPocketStudio.hashCode()
        result = 31 * result + isInSplitScreenMode.hashCode()
        return result
    }

    override fun toString(): String {
        // The output begins with ThreePair( rather than the class name, and the private flags are
        // printed too.
        return "ThreePair(firstPackage=" +
                "$firstPackage, secondPackage=" +
                "$secondPackage, " +
                "thirdPackage=$thirdPackage, " +
                "isPocketStudio=$isPocketStudio, " +
                "rect=$rect, " +
                "isMiniPocketStudio=$isMiniPocketStudio, " +
                "isInSplitScreenMode=$isInSplitScreenMode)"
    }
}
