/*
 * Stand-in for the Pantanal card host SDK class
 * com.oplus.pantanal.seedling.update.SeedlingCardOptions: how the host should show a card.
 */
package com.oplus.pantanal.seedling.update;

import com.oplus.pantanal.seedling.bean.CancelPanelActionConfigEnum;
import com.oplus.pantanal.seedling.bean.SeedlingHostEnum;

import java.util.HashMap;
import java.util.Map;

public class SeedlingCardOptions {
    private String pageId;
    private boolean requestShowPanel;
    private boolean requestHideStatusBar;
    private boolean milestone;
    private int grade;
    private int remindType;
    private Map<SeedlingHostEnum, Boolean> lockScreenShowHostMap = new HashMap<>();
    private CancelPanelActionConfigEnum cancelPanelActionConfig;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public boolean getRequestShowPanel() {
        return requestShowPanel;
    }

    public void setRequestShowPanel(boolean requestShowPanel) {
        this.requestShowPanel = requestShowPanel;
    }

    public boolean getRequestHideStatusBar() {
        return requestHideStatusBar;
    }

    public void setRequestHideStatusBar(boolean requestHideStatusBar) {
        this.requestHideStatusBar = requestHideStatusBar;
    }

    public boolean getMilestone() {
        return milestone;
    }

    public void setMilestone(boolean milestone) {
        this.milestone = milestone;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public Map<SeedlingHostEnum, Boolean> getLockScreenShowHostMap() {
        return lockScreenShowHostMap;
    }

    public void setLockScreenShowHostMap(Map<SeedlingHostEnum, Boolean> map) {
        this.lockScreenShowHostMap = new HashMap<>(map);
    }

    public CancelPanelActionConfigEnum getCancelPanelActionConfig() {
        return cancelPanelActionConfig;
    }

    public void setCancelPanelActionConfig(CancelPanelActionConfigEnum config) {
        this.cancelPanelActionConfig = config;
    }
}
