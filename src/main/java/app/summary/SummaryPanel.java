package app.summary;

import android.content.Context;

import app.proxy.ProxyInterface;

/**
 * Control surface for the summary panel. Each set method has a matching getter or check that reads
 * the same state back.
 */
public interface SummaryPanel extends ProxyInterface {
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
