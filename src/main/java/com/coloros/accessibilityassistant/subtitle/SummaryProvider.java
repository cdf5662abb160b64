/*
 * Supplies a label that each implementer must provide, plus an optional count that defaults to
 * null through DefaultImpls.
 */
package com.coloros.accessibilityassistant.subtitle;

public interface SummaryProvider {

    String getLabel();

    default Integer getCount() {
        return DefaultImpls.getCount(this);
    }

    abstract class DefaultImpls {
        public static Integer getCount(SummaryProvider provider) {
            return null;
        }
    }
}
