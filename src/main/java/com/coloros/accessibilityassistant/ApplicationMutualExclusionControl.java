/*
 * Reports whether the assistant's summary, record, subtitle, real-time ASR and speech features are
 * active. It asks the binder set from BusinessServiceLocator, the summary panel, the speech and
 * subtitle routers and the retry summary card proxy fresh on every call, with nothing cached. Each
 * probe returns false when its source object or binder is absent. The ...Defaults methods take a
 * bitmask in which each set bit swaps one argument for a fixed default before forwarding. The
 * build... methods snapshot several probes into an immutable MutualExclusionState with at least
 * one slot forced false, and the finish... methods close a feature that is running.
 */
package com.coloros.accessibilityassistant;

import com.coloros.accessibilityassistant.utils.AppLog;

import com.oplus.summary.IGlobalRecordBinder;
import com.oplus.summary.IGlobalSubtitleBinder;
import com.oplus.summary.IGlobalSummaryBinder;

import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy;

import app.summary.SummaryPanel;
import app.summary.SummaryPanelHolder;

import business.BusinessBinderSet;
import business.BusinessServiceLocator;

import speech.PanelCallbacks;
import speech.SpeechImplRouter;

import subtitle.ExitListener;
import subtitle.ServiceCallback;
import subtitle.SubtitleImplRouter;

/**
 * App-level mutual exclusion checks between summary, subtitle, record and speech features.
 */
public final class ApplicationMutualExclusionControl {

    /**
     * Within this class INSTANCE is passed as the receiver argument of the ...Defaults helpers,
     * which call the static target through it.
     */
    public static final ApplicationMutualExclusionControl INSTANCE = new ApplicationMutualExclusionControl();

    private ApplicationMutualExclusionControl() {
    }

    /**
     * Bit 1 clears reason, bit 2 clears summaryTaskId and bit 4 clears subtitleTaskId; handler is
     * ignored. For example, mask 6 keeps only reason and passes (reason, null, null) to isRunning.
     */
    public static boolean isRunningDefaults(
            ApplicationMutualExclusionControl receiver,
            String reason,
            String summaryTaskId,
            String subtitleTaskId,
            int mask,
            Object handler) {
        String actualReason = (mask & 1) != 0 ? null : reason;
        String actualSummaryTaskId = (mask & 2) != 0 ? null : summaryTaskId;
        String actualSubtitleTaskId = (mask & 4) != 0 ? null : subtitleTaskId;
        return receiver.isRunning(actualReason, actualSummaryTaskId, actualSubtitleTaskId);
    }

    public static boolean isCallSummaryOpen() {
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        // A missing binder set counts as no call summary running.
        return binderSet != null ? binderSet.isCallSummaryRunning() : false;
    }

    public static boolean isSummaryWriterOpen() {
        SummaryPanel summaryPanel = SummaryPanelHolder.getInstance().getPanel();
        return summaryPanel != null ? summaryPanel.checkSummaryWriterOpen() : false;
    }

    public static boolean isSummaryArticleOpen() {
        SummaryPanel summaryPanel = SummaryPanelHolder.getInstance().getPanel();
        return summaryPanel != null ? summaryPanel.checkSummaryArticleOpen() : false;
    }

    public static boolean isPanelOpen() {
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        return binderSet != null ? binderSet.isFluidCardShowing() : false;
    }

    public static boolean isRecordSessionOpen() {
        // Queries the record binder with rtAsr false and no task id, so it reports recording in
        // general rather than one task.
        return isGlobalRecordRunning(false, null);
    }

    public static boolean isSpeechOpen() {
        return RetrySummaryCardProxy.Companion.getInstance().isProcessing();
    }

    public static boolean isRtAsrOpen() {
        // The router's service interface is cast to PanelCallbacks; an object of another type
        // would throw ClassCastException. A null engine reads as not visible.
        PanelCallbacks engine = (PanelCallbacks) SpeechImplRouter.Companion.getInstance().getServiceInterface();
        return engine != null ? engine.isPanelVisible() : false;
    }

    public static boolean isSubtitleEngineOpen() {
        ServiceCallback engine = (ServiceCallback) SubtitleImplRouter.Companion.getInstance().getServiceInterface();
        // This check uses the router's service interface, while isGlobalSubtitleOpen reaches the
        // binder through the UI interface.
        return engine != null ? engine.isShowing() : false;
    }

    public static boolean isSubtitleEngineSaving() {
        // Passes tryToStop as true with no task id, unlike the record probe, which passes false.
        return isGlobalSubtitleSaving(true, null);
    }

    public static boolean isGlobalSummaryRunningDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String summaryTaskId,
            int mask,
            Object handler) {
        // Bit 1 resets rtAsr to false and bit 2 resets summaryTaskId to null. For example, mask 3
        // always forwards (false, null) and mask 1 keeps only the caller's task id.
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualSummaryTaskId = (mask & 2) != 0 ? null : summaryTaskId;
        return receiver.isGlobalSummaryRunning(actualRtAsr, actualSummaryTaskId);
    }

    public static boolean isGlobalSummaryRunning(boolean rtAsr, String summaryTaskId) {
        // Anything the binder throws, checked exceptions included, leaves unchanged through
        // sneakyThrow without being declared. A missing binder set or binder yields false instead.
        try {
            BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
            if (binderSet != null) {
                IGlobalSummaryBinder binder = binderSet.getSummaryBinder();
                if (binder != null) {
                    return binder.isGlobalSummaryRunning(rtAsr, summaryTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Uses the same lookup and rethrow pattern as isGlobalSummaryRunning, but asks the binder
     * whether saving is in progress.
     */
    public static boolean isGlobalSummarySaving(boolean tryToStop, String summaryTaskId) {
        try {
            BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
            if (binderSet != null) {
                IGlobalSummaryBinder binder = binderSet.getSummaryBinder();
                if (binder != null) {
                    return binder.isGlobalSummarySaving(tryToStop, summaryTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isGlobalPanelOpen() {
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        // Unlike isPanelOpen, which checks only the call-summary card, this asks whether any
        // summary card is showing.
        return binderSet != null ? binderSet.isAnySummaryFluidShowing() : false;
    }

    public static boolean isGlobalRecordRunningDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String recordTaskId,
            int mask,
            Object handler) {
        // The masked rtAsr default is false, and the same positional value becomes rtAsr in
        // isGlobalRecordRunning.
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualRecordTaskId = (mask & 2) != 0 ? null : recordTaskId;
        return receiver.isGlobalRecordRunning(actualRtAsr, actualRecordTaskId);
    }

    public static boolean isGlobalRecordRunning(boolean rtAsr, String recordTaskId) {
        try {
            BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
            if (binderSet != null) {
                IGlobalRecordBinder binder = binderSet.getRecordBinder();
                if (binder != null) {
                    return binder.isGlobalRecordRunning(rtAsr, recordTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isOnlyAsrRunningDefaults(
            ApplicationMutualExclusionControl receiver,
            String recordTaskId,
            int mask,
            Object handler) {
        // Only one optional argument exists here, so bit 1 alone controls it.
        String actualRecordTaskId = (mask & 1) != 0 ? null : recordTaskId;
        return receiver.isOnlyAsrRunning(actualRecordTaskId);
    }

    public static boolean isOnlyAsrRunning(String recordTaskId) {
        try {
            BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
            if (binderSet != null) {
                IGlobalSummaryBinder binder = binderSet.getSummaryBinder();
                if (binder != null) {
                    // Answered by the summary binder even though the parameter is named as a
                    // record task id.
                    return binder.isOnlyAsrRunning(recordTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isGlobalRecordSavingDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String recordTaskId,
            int mask,
            Object handler) {
        // The first argument is forwarded positionally into isGlobalRecordSaving's tryToStop
        // parameter.
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualRecordTaskId = (mask & 2) != 0 ? null : recordTaskId;
        return receiver.isGlobalRecordSaving(actualRtAsr, actualRecordTaskId);
    }

    public static boolean isGlobalRecordSaving(boolean tryToStop, String recordTaskId) {
        try {
            BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
            if (binderSet != null) {
                IGlobalRecordBinder binder = binderSet.getRecordBinder();
                if (binder != null) {
                    return binder.isGlobalRecordSaving(tryToStop, recordTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isGlobalSubtitleOpenDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String subtitleTaskId,
            int mask,
            Object handler) {
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualSubtitleTaskId = (mask & 2) != 0 ? null : subtitleTaskId;
        return receiver.isGlobalSubtitleOpen(actualRtAsr, actualSubtitleTaskId);
    }

    public static boolean isGlobalSubtitleOpen(boolean rtAsr, String subtitleTaskId) {
        try {
            // The router's UI interface is cast to ExitListener to reach the subtitle binder. A
            // null engine or binder reads as not open.
            ExitListener engine = (ExitListener) SubtitleImplRouter.Companion.getInstance().getUiInterface();
            if (engine != null) {
                IGlobalSubtitleBinder binder = engine.getBinder();
                if (binder != null) {
                    return binder.isGlobalSubtitleOpen(rtAsr, subtitleTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean isGlobalSubtitleSavingDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String subtitleTaskId,
            int mask,
            Object handler) {
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualSubtitleTaskId = (mask & 2) != 0 ? null : subtitleTaskId;
        return receiver.isGlobalSubtitleSaving(actualRtAsr, actualSubtitleTaskId);
    }

    public static boolean isGlobalSubtitleSaving(boolean tryToStop, String subtitleTaskId) {
        try {
            ExitListener engine = (ExitListener) SubtitleImplRouter.Companion.getInstance().getUiInterface();
            if (engine != null) {
                IGlobalSubtitleBinder binder = engine.getBinder();
                if (binder != null) {
                    return binder.isGlobalSubtitleSaving(tryToStop, subtitleTaskId);
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static MutualExclusionState buildStateExcludingSubtitleDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean ignoreSummaryForSubtitle,
            int mask,
            Object handler) {
        // Unlike the other helpers, bit 1 here defaults the flag to true, not false.
        boolean actualIgnoreSummaryForSubtitle = (mask & 1) != 0 ? true : ignoreSummaryForSubtitle;
        return receiver.buildStateExcludingSubtitle(actualIgnoreSummaryForSubtitle);
    }

    public static boolean canClearRTAsrEngine(boolean autoSubtitle, boolean autoSummary, boolean autoClearSpeech) {
        // Returns false if any feature not marked as auto-handled is active. The checks run in
        // order: subtitle, then call summary, then speech. Evaluation short-circuits, so once one
        // blocks, the later probes are not queried. For example, autoSubtitle=false while
        // subtitles show gives false without touching the summary binder.
        boolean canClear = (!autoSubtitle && isSubtitleEngineOpen()) ? false
                : (!autoSummary && isCallSummaryOpen()) ? false
                : ((!autoClearSpeech && isSpeechOpen()) ? false : true);
        // The result is logged at error level whether it is true or false.
        AppLog.Companion.error("ApplicationMutualExclusionControl", "canClearRTAsrEngine, " + canClear);
        return canClear;
    }

    public static void removeCombineStopSelf() {
        AppLog.Companion.debug("ApplicationMutualExclusionControl", "removeCombineStopSelf()");
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        if (binderSet != null) {
            // Nothing happens when no binder set is available.
            binderSet.clearCombineCards();
        }
    }

    public static boolean isGlobalSummarySavingDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean rtAsr,
            String summaryTaskId,
            int mask,
            Object handler) {
        boolean actualRtAsr = (mask & 1) != 0 ? false : rtAsr;
        String actualSummaryTaskId = (mask & 2) != 0 ? null : summaryTaskId;
        return receiver.isGlobalSummarySaving(actualRtAsr, actualSummaryTaskId);
    }

    public static boolean isCallSummaryCompletelyFinished() {
        boolean isOpen = isCallSummaryOpen();
        // Mask 3 turns this into isGlobalSummarySaving(false, null).
        boolean isSaving = isGlobalSummarySavingDefaults(INSTANCE, false, null, 3, null);
        boolean isPanelOpen = isPanelOpen();
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        // A missing binder set counts as finished. With no binder set, the open, saving and panel
        // probes also return false, so the method reports true.
        boolean isFinish = binderSet != null ? binderSet.isCallSummaryFinish() : true;
        AppLog.Companion.debug("ApplicationMutualExclusionControl", "isCallSummaryCompletelyFinished: open=" + isOpen
                + ", saving=" + isSaving + ", panel=" + isPanelOpen + ", finish=" + isFinish);
        // x ^ true is the same as !x, so this requires not open, not saving, no panel, and
        // finished.
        return ((isOpen ^ true) && (isSaving ^ true) && (isPanelOpen ^ true) && isFinish);
    }

    public static boolean isGlobalSummaryCompletelyFinished() {
        // Mask 3 asks isGlobalSummaryRunning(false, null).
        boolean isOpen = isGlobalSummaryRunningDefaults(INSTANCE, false, null, 3, null);
        // Mask 2 clears only the task id and keeps the passed true, so this calls
        // isGlobalSummarySaving(true, null), unlike the call-summary version above.
        boolean isSaving = isGlobalSummarySavingDefaults(INSTANCE, true, null, 2, null);
        boolean isPanelOpen = isGlobalPanelOpen();
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        boolean isFinish = binderSet != null ? binderSet.isAllSummaryFinish() : true;
        AppLog.Companion.debug("ApplicationMutualExclusionControl", "isGlobalSummaryCompletelyFinished: open="
                + isOpen + ", saving=" + isSaving + ", panel=" + isPanelOpen + ", finish=" + isFinish);
        return ((isOpen ^ true) && (isSaving ^ true) && (isPanelOpen ^ true) && isFinish);
    }

    public static boolean canClearRTAsrEngineDefaults(
            ApplicationMutualExclusionControl receiver,
            boolean autoSubtitle,
            boolean autoSummary,
            boolean autoClearSpeech,
            int mask,
            Object handler) {
        // All three flags default to false when their bits are set. false means the feature is not
        // auto-handled and can therefore block clearing.
        boolean actualAutoSubtitle = (mask & 1) != 0 ? false : autoSubtitle;
        boolean actualAutoSummary = (mask & 2) != 0 ? false : autoSummary;
        boolean actualAutoClearSpeech = (mask & 4) != 0 ? false : autoClearSpeech;
        return receiver.canClearRTAsrEngine(actualAutoSubtitle, actualAutoSummary, actualAutoClearSpeech);
    }

    public static boolean isRunning(String reason, String summaryTaskId, String subtitleTaskId) {
        // Mask 1 forces rtAsr false and keeps the given task id. The reason argument is used as
        // the record task id.
        boolean isAsrRunning = isGlobalSummaryRunningDefaults(INSTANCE, false, summaryTaskId, 1, null);
        boolean recordRunning = isGlobalRecordRunningDefaults(INSTANCE, false, reason, 1, null);
        boolean subtitleRunning = isGlobalSubtitleOpenDefaults(INSTANCE, false, subtitleTaskId, 1, null);
        AppLog.Companion.debug("ApplicationMutualExclusionControl",
                "isRunning: " + isAsrRunning + "; " + recordRunning + "; " + subtitleRunning
                        + ", record = " + reason + ", summary = " + summaryTaskId + ", subtitle = " + subtitleTaskId);
        // True if any one of summary, record or subtitle reports running. All three probes run and
        // are logged before the result is combined.
        return isAsrRunning || recordRunning || subtitleRunning;
    }

    public static MutualExclusionState buildFullState() {
        // The call-summary slot is always false in this snapshot.
        return new MutualExclusionState(
                isRtAsrOpen(),
                isSubtitleEngineOpen(),
                false,
                isRecordSessionOpen(),
                isSpeechOpen(),
                isSummaryWriterOpen(),
                isSummaryArticleOpen());
    }

    public static MutualExclusionState buildStateWithoutRtAsr() {
        // rtAsr and both summary-panel slots are forced false here.
        return new MutualExclusionState(
                false,
                isSubtitleEngineOpen(),
                isCallSummaryOpen(),
                isRecordSessionOpen(),
                isSpeechOpen(),
                false,
                false);
    }

    // The subtitle slot carries whether the global summary is running.
    public static MutualExclusionState buildStateWithGlobalSummary() {
        // Mask 3 asks the global summary binder with rtAsr false and no task id. The rtAsr slot is
        // forced false.
        return new MutualExclusionState(
                false,
                isGlobalSummaryRunningDefaults(INSTANCE, false, null, 3, null),
                isCallSummaryOpen(),
                isRecordSessionOpen(),
                isSpeechOpen(),
                isSummaryWriterOpen(),
                isSummaryArticleOpen());
    }

    public static MutualExclusionState buildStateExcludingRecord() {
        return new MutualExclusionState(
                isRtAsrOpen(),
                isSubtitleEngineOpen(),
                isCallSummaryOpen(),
                false,
                isSpeechOpen(),
                isSummaryWriterOpen(),
                isSummaryArticleOpen());
    }

    /**
     * A true flag keeps the writer and article probes; false forces both slots to false. The
     * subtitle slot is always false.
     */
    public static MutualExclusionState buildStateExcludingSubtitle(boolean ignoreSummaryForSubtitle) {
        return new MutualExclusionState(
                isRtAsrOpen(),
                false,
                isCallSummaryOpen(),
                isRecordSessionOpen(),
                isSpeechOpen(),
                ignoreSummaryForSubtitle ? isSummaryWriterOpen() : false,
                ignoreSummaryForSubtitle ? isSummaryArticleOpen() : false);
    }

    public static MutualExclusionState buildStateExcludingSpeech() {
        return new MutualExclusionState(
                isRtAsrOpen(),
                isSubtitleEngineOpen(),
                isCallSummaryOpen(),
                isRecordSessionOpen(),
                false,
                isSummaryWriterOpen(),
                isSummaryArticleOpen());
    }

    /**
     * Closes the global summary if one is running; true when it did.
     */
    public static boolean finishSummary() {
        // The binder set is fetched before the running check. If it is null, the method returns
        // false without querying.
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        if (binderSet == null || !isGlobalSummaryRunning(false, null)) {
            return false;
        }
        binderSet.closeGlobalSummary();
        return true;
    }

    /**
     * Closes the global recording if one is running; true when it did.
     */
    public static boolean finishRecord() {
        BusinessBinderSet binderSet = BusinessServiceLocator.getInstance().getBinderSet();
        if (binderSet == null || !isGlobalRecordRunning(false, null)) {
            return false;
        }
        // closeRecordApplication is only reached when a binder set exists and the record binder
        // reports running.
        binderSet.closeRecordApplication();
        return true;
    }

    /**
     * Closes the global subtitles if they are open; true when it did.
     */
    public static boolean finishSubtitle() {
        // Closing goes through the service interface, but the open check goes through the UI
        // interface's binder. Both must be available for the close to happen.
        ServiceCallback engine = (ServiceCallback) SubtitleImplRouter.Companion.getInstance().getServiceInterface();
        if (engine == null || !isGlobalSubtitleOpen(false, null)) {
            return false;
        }
        engine.closeSubtitle(AccessibilityApplication.Companion.getContext());
        return true;
    }

    // Rethrows a checked binder exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast never fails and any Throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // knows control ends there. The method never returns normally.
        throw (T) thrown;
    }

    /**
     * An immutable snapshot of feature flags. Values are fixed at construction, so later feature
     * changes are not reflected.
     */
    public static final class MutualExclusionState {
        private final boolean rtAsrOpen;
        private final boolean subtitleOpen;
        private final boolean summaryOpen;
        private final boolean recordOpen;
        private final boolean speechOpen;
        private final boolean summaryWriterOpen;
        private final boolean summaryArticleOpen;

        public MutualExclusionState(
                boolean rtAsrOpen,
                boolean subtitleOpen,
                boolean summaryOpen,
                boolean recordOpen,
                boolean speechOpen,
                boolean summaryWriterOpen,
                boolean summaryArticleOpen) {
            this.rtAsrOpen = rtAsrOpen;
            this.subtitleOpen = subtitleOpen;
            this.summaryOpen = summaryOpen;
            this.recordOpen = recordOpen;
            this.speechOpen = speechOpen;
            this.summaryWriterOpen = summaryWriterOpen;
            this.summaryArticleOpen = summaryArticleOpen;
        }

        public final boolean getRtAsrOpen() {
            return this.rtAsrOpen;
        }

        public final boolean getSummaryOpen() {
            return this.summaryOpen;
        }

        public final boolean getSubtitleOpen() {
            return this.subtitleOpen;
        }

        public final boolean getRecordOpen() {
            return this.recordOpen;
        }

        public final boolean getSpeechOpen() {
            return this.speechOpen;
        }

        public final boolean getSummaryWriterOpen() {
            return this.summaryWriterOpen;
        }

        public final boolean getSummaryArticleOpen() {
            return this.summaryArticleOpen;
        }

        /**
         * True when any slot is true. Slots that a builder forced to false can never make this
         * true.
         */
        public final boolean isAnyOpen() {
            return this.rtAsrOpen
                    || this.subtitleOpen
                    || this.summaryOpen
                    || this.recordOpen
                    || this.speechOpen
                    || this.summaryWriterOpen
                    || this.summaryArticleOpen;
        }
    }
}
