/*
 * Contract for starting and stopping a summary with a Bundle config, reading its status as a
 * Bundle, and managing SummaryCallback listeners; STATE_FACTORY builds state Bundles.
 */
package app.summary2;

import android.os.Bundle;

public interface GlobalSummaryController {
    void startGlobalSummary(Bundle config);
    void stopGlobalSummary();
    Bundle getSummaryStatus();
    void addListener(EarPhoneSummaryClient.SummaryCallback cb);
    void removeListener(EarPhoneSummaryClient.SummaryCallback cb);

    final class SummaryStateFactory {
        static final SummaryStateFactory INSTANCE = new SummaryStateFactory();
        private SummaryStateFactory() {}

        /**
         * Each call returns a new Bundle holding only the given code under the key "state".
         */
        public final Bundle createState(int code) {
            final Bundle bundle = new Bundle();
            bundle.putInt("state", code);
            return bundle;
        }
    }

    SummaryStateFactory STATE_FACTORY = SummaryStateFactory.INSTANCE;
}
