/*
 * Stand-in for the COUI UI library's popup menu entry (com.garberex.appcompat.poplist.PopupListItem):
 * a title, whether it can be chosen, and whether it is checked.
 */
package com.garberex.appcompat.poplist;

public class PopupListItem {
    private final String title;
    private final boolean enable;
    private final boolean checked;

    public PopupListItem(String title, boolean enable) {
        this(title, enable, false);
    }

    public PopupListItem(String title, boolean enable, boolean checked) {
        this.title = title;
        this.enable = enable;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Builds an entry step by step. */
    public static class Builder {
        private String title;
        private boolean enable = true;
        private boolean checked;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIsEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder setIsChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public PopupListItem build() {
            return new PopupListItem(title, enable, checked);
        }
    }
}
