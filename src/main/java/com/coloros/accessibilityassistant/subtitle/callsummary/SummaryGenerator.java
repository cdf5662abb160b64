/*
 * Declares a five-flag summary callback, with a static helper that fills in a default for the last
 * flag before forwarding the call.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary;

public interface SummaryGenerator {

    void summaryGenerating(boolean z, boolean z2, boolean z3, boolean z4, boolean z5);

    abstract class DefaultImpls {
        public static void summaryGenerating(SummaryGenerator summaryGenerator,
                                             boolean z, boolean z2, boolean z3,
                                             boolean z4, boolean z5,
                                             int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: summaryGenerating");
            }
            // Bit 16 of i marks z5 as omitted and forces it to false. For example, i = 16 with z5
            // true forwards false, while i = 0 keeps true. A non-null obj throws before any
            // forwarding.
            if ((i & 16) != 0) {
                z5 = false;
            }
            summaryGenerator.summaryGenerating(z, z2, z3, z4, z5);
        }
    }
}
