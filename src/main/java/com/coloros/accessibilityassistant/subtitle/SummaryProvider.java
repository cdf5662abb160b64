package com.coloros.accessibilityassistant.subtitle;

/**
 * getCount may return null. DefaultImpls returns null for providers that have no count, so callers
 * must handle it.
 */
public interface SummaryProvider {

    String getLabel();

    Integer getCount();

    abstract class DefaultImpls {
        public static Integer getCount(SummaryProvider provider) {
            return null;
        }
    }
}
