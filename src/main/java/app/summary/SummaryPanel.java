/*
 * Declares the service contract for initializing and stopping a summary panel, setting its stop,
 * exit-without-save and voice-summary-generating flags, and querying article, writer and stop
 * state.
 */
package app.summary;

import android.content.Context;

import app.proxy.ServiceInterface;

public interface SummaryPanel extends ServiceInterface {
   void forceStopWithdraw();

   boolean getVoiceSummaryGeneratingWhenStopPanel();

   void initSummaryPanel(Context context);

   void setSummaryExitWithoutSave(boolean exitWithoutSave);

   void setSummaryPanelOnStop(boolean onStop);

   void setVoiceSummaryGeneratingWhenStopPanel(boolean generating);

   void stopSummaryPanel();

   boolean checkSummaryArticleOpen();

   boolean checkSummaryPanelOnStop();

   boolean checkSummaryWriterOpen();
}
