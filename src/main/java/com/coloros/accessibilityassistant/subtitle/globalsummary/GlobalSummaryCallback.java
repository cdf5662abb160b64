package com.coloros.accessibilityassistant.subtitle.globalsummary;

/**
 * 全局摘要回调接口
 */
public interface GlobalSummaryCallback {
    /**
     * 回调摘要信息
     *
     * @param summaryInfo 摘要信息
     */
    void onSummary(GlobalSummaryInfo summaryInfo);
}
