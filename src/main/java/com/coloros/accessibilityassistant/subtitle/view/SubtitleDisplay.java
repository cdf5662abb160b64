/*
 * Contract for a view that shows subtitle items, covering show, content updates, error and empty
 * states, and scroll queries. The nested Companion holds static helpers. Those taking an int mask
 * fill in default arguments and then call the real interface method. The others do nothing or
 * return false, and the default updateSubtitleLanguage and setTextSize delegate to them, so both
 * defaults are no-ops.
 */
package com.coloros.accessibilityassistant.subtitle.view;

import com.coloros.accessibilityassistant.repository.SubtitleItem;

import java.util.List;

public interface SubtitleDisplay {
    public void show(float initialX, int gravity, boolean isCallMode, boolean isCallSource);

    public static abstract class Companion {
        public static void scrollToEnd(SubtitleDisplay subtitleDisplay) {
        }

        public static void setTextSize(SubtitleDisplay subtitleDisplay, Integer textSize) {
        }

        public static boolean isScrolling(SubtitleDisplay subtitleDisplay) {
            return false;
        }

        /**
         * Each set bit in i replaces one argument with its default: 1 gives initialX 0, 2 gives
         * gravity 0, 4 gives isCallMode true and 8 gives isCallSource false. For example, i = 5
         * keeps gravity and isCallSource but shows at x 0 in call mode. A non-null obj throws.
         */
        public static void show(SubtitleDisplay subtitleDisplay, float initialX, int gravity, boolean isCallMode, boolean isCallSource, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: show");
            }
            subtitleDisplay.show((i & 1) != 0 ? 0.0f : initialX, (i & 2) != 0 ? 0 : gravity, (i & 4) != 0 ? true : isCallMode, (i & 8) != 0 ? false : isCallSource);
        }

        /**
         * Only bit 2 is read here, and it sets isFlush to false; contentList is always passed
         * through as given.
         */
        public static void updateContent(SubtitleDisplay subtitleDisplay, List<SubtitleItem> contentList, boolean isFlush, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateContent");
            }
            subtitleDisplay.updateContent(contentList, (i & 2) != 0 ? false : isFlush);
        }

        /**
         * Uses the same scheme: bit 2 sets isCallMode to false, and errorCode is passed through as
         * given.
         */
        public static void updateErrorContent(SubtitleDisplay subtitleDisplay, int errorCode, boolean isCallMode, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateErrorContent");
            }
            subtitleDisplay.updateErrorContent(errorCode, (i & 2) != 0 ? false : isCallMode);
        }

        public static void updateSubtitleLanguage(SubtitleDisplay subtitleDisplay, String[] languageArray) {
        }
    }

    public void resetState();

    public void updateContent(List<SubtitleItem> contentList, boolean isFlush);

    public void showEmpty();

    public void showError();

    public void updateErrorContent(int errorCode, boolean isCallMode);

    public void clearContent();

    public void hide();

    public default void onDestroy() {
    }

    public void hideLoading();

    public void scrollToEnd();

    public boolean isScrolling();

    public boolean isExpanded();

    public boolean isSelectionMode();

    public default void updateSubtitleLanguage(String[] languageArray) {
        Companion.updateSubtitleLanguage(this, languageArray);
    }

    public List<SubtitleItem> getContent();

    public void setUserOfflineModel(boolean isOffline);

    public default void setTextSize(Integer textSize) {
        Companion.setTextSize(this, textSize);
    }
}
