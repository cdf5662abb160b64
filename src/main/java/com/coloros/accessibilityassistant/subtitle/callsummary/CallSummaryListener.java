package com.coloros.accessibilityassistant.subtitle.callsummary;

import android.content.res.Configuration;
import android.os.Bundle;

import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager;
import com.oplus.pantanal.seedling.bean.SeedlingCard;

public interface CallSummaryListener {

    boolean call(String str, Bundle bundle);

    void onConfigurationChange(Configuration configuration, boolean z);

    void onContentReceive(int i, int effet, int textReason, int structReason,
                          Bundle bundle, String str);

    void onSeedlingCard(SeedlingCard seedlingCard, SubtitleCardManager cardManager);

    void onStart();

    default void onStop() {
        DefaultImpls.onStop(this);
    }

    /**
     * Bits of mask mark omitted arguments. Bit 16 sets bundle to null and bit 32 sets str to an
     * empty string. For example, mask = 48 applies both. The four ints are always passed through,
     * and a non-null obj throws.
     */
    abstract class DefaultImpls {
        public static void onContentReceive(CallSummaryListener callSummaryListener, int i,
                                            int effet, int textReason, int structReason, Bundle bundle, String str, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onContentReceive");
            }
            if ((mask & 16) != 0) {
                bundle = null;
            }
            if ((mask & 32) != 0) {
                str = "";
            }
            callSummaryListener.onContentReceive(i, effet, textReason, structReason, bundle, str);
        }

        /**
         * The default onStop does nothing, so implementers need not override it.
         */
        public static void onStop(CallSummaryListener summaryGenerator) {
        }
    }
}
