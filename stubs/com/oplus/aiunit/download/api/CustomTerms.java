package com.oplus.aiunit.download.api;

/**
 * Stand-in for the AI Unit download manager's texts of the download dialog.
 */
public class CustomTerms {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
