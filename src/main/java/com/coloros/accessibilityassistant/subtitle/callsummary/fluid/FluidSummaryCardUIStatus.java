/*
 * Routes four kinds of request to the summary card presenter chosen by the static carType: pending
 * messages, freezing events, install messages and labels. A type of 2 sends them to the
 * third-party card, 3 to the retry card, and 4 to the global card found by call ID. Any other
 * value, including the default 0, goes to the calling card. carType is the only state and every
 * caller shares it, so setCarType must run first or the methods act on the last type set. The
 * String argument matters only for type 4.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid;

import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy;
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView;
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryCardProxyView;
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryStatusPresenter;
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView;
import com.coloros.accessibilityassistant.GlobalSummaryServiceProxy;
import com.coloros.accessibilityassistant.utils.AppLog;

public final class FluidSummaryCardUIStatus {

    /**
     * INSTANCE carries no state, because every member is static. Calls go through the class, and
     * INSTANCE only supplies a single object reference.
     */
    public static final FluidSummaryCardUIStatus INSTANCE = new FluidSummaryCardUIStatus();
    // 2: third-party summary, 3: retry summary, 4: global summary, otherwise calling summary
    private static int carType;

    private FluidSummaryCardUIStatus() {
    }

    /**
     * Returns carType as last set. Before any setCarType call it is 0, which the routing methods
     * treat as the calling summary card.
     */
    public static int getCurrentSummaryCardType() {
        return carType;
    }

    /**
     * Accepts any int without checking. Every value other than 2, 3 and 4 falls through to the
     * calling card, so 7 behaves like 0.
     */
    public static void setCarType(int i) {
        carType = i;
    }

    /**
     * Looks up the global summary card for a call ID through the global service singleton. Callers
     * treat a null result as meaning no card and skip the work.
     */
    public static GlobalSummaryCardProxyView findGlobalCard(String str) {
        return GlobalSummaryServiceProxy.Companion.getInstance().findSummaryCardByCallId(str);
    }

    public static void removeMessage(String str) {
        AppLog.Companion.d("FluidSummaryCardUIStatus", "removeMsg carType:" + carType);
        int i = carType;
        if (i == 2) {
            ThirdSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removePendingMessages();
        } else if (i != 3) {
            if (i != 4) {
                CallingSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removePendingMessages();
            } else {
                GlobalSummaryCardProxyView findGlobalCard = findGlobalCard(str);
                // There is no global card for this call ID, so there is nothing to clear. The
                // method returns without touching any other card type.
                if (findGlobalCard == null) {
                    return;
                }
                GlobalSummaryStatusPresenter globalUIStatus = findGlobalCard.getGlobalUIStatus();
                if (globalUIStatus != null) {
                    globalUIStatus.removePendingMessages();
                }
            }
        } else {
            RetrySummaryCardProxy.Companion.getInstance().getCardView().removePendingMessages();
        }
    }

    /**
     * Uses the same dispatch as removeMessage, but clears the fluid freezing event on the chosen
     * presenter instead of pending messages.
     */
    public static void removeFreezingEvent(String str) {
        AppLog.Companion.d("FluidSummaryCardUIStatus", "removeFluidFreezingEvent carType:" + carType);
        int i = carType;
        if (i == 2) {
            ThirdSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removeFluidFreezingEvent();
        } else if (i != 3) {
            if (i != 4) {
                CallingSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removeFluidFreezingEvent();
            } else {
                GlobalSummaryCardProxyView findGlobalCard = findGlobalCard(str);
                if (findGlobalCard == null) {
                    return;
                }
                GlobalSummaryStatusPresenter globalUIStatus = findGlobalCard.getGlobalUIStatus();
                if (globalUIStatus != null) {
                    globalUIStatus.removeFluidFreezingEvent();
                }
            }
        } else {
            RetrySummaryCardProxy.Companion.getInstance().getCardView().removeFluidFreezingEvent();
        }
    }

    public static void resetFreezingEvent(String str) {
        AppLog.Companion.d("FluidSummaryCardUIStatus", "resetFluidFreezingEvent carType:" + carType);
        // Clears any existing freezing event first, so the reset below starts from none.
        // removeFreezingEvent reads carType on its own, and for type 4 the global card is looked
        // up twice by the same call ID.
        removeFreezingEvent(str);
        int i = carType;
        if (i == 2) {
            ThirdSummaryCardProxyView.Companion.getInstance().getCallUIStatus().resetFluidFreezingEvent();
        } else if (i != 3) {
            if (i != 4) {
                CallingSummaryCardProxyView.Companion.getInstance().getCallUIStatus().resetFluidFreezingEvent();
            } else {
                GlobalSummaryCardProxyView findGlobalCard = findGlobalCard(str);
                if (findGlobalCard == null) {
                    return;
                }
                GlobalSummaryStatusPresenter globalUIStatus = findGlobalCard.getGlobalUIStatus();
                if (globalUIStatus != null) {
                    globalUIStatus.resetFluidFreezingEvent();
                }
            }
        } else {
            RetrySummaryCardProxy.Companion.getInstance().getCardView().resetFluidFreezingEvent();
        }
    }

    /**
     * Uses the same dispatch again, this time removing the install message from the presenter that
     * matches carType.
     */
    public static void removeInstallMessage(String str) {
        AppLog.Companion.d("FluidSummaryCardUIStatus", "removeInstallMsg carType:" + carType);
        int i = carType;
        if (i == 2) {
            ThirdSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removeInstallMsg();
        } else if (i != 3) {
            if (i != 4) {
                CallingSummaryCardProxyView.Companion.getInstance().getCallUIStatus().removeInstallMsg();
            } else {
                GlobalSummaryCardProxyView findGlobalCard = findGlobalCard(str);
                if (findGlobalCard == null) {
                    return;
                }
                GlobalSummaryStatusPresenter globalUIStatus = findGlobalCard.getGlobalUIStatus();
                if (globalUIStatus != null) {
                    globalUIStatus.removeInstallMsg();
                }
            }
        } else {
            RetrySummaryCardProxy.Companion.getInstance().getCardView().removeInstallMsg();
        }
    }

    /**
     * Returns the chosen presenter's label, and only the global path substitutes a value. For
     * example, carType 4 with no card for str yields an empty string.
     */
    public static String getStatusText(String str) {
        String a;
        int i = carType;
        if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    a = CallingSummaryCardProxyView.Companion.getInstance().getCallUIStatus().getLabel();
                } else {
                    GlobalSummaryCardProxyView findGlobalCard = findGlobalCard(str);
                    if (findGlobalCard != null) {
                        GlobalSummaryStatusPresenter globalUIStatus = findGlobalCard.getGlobalUIStatus();
                        if (globalUIStatus != null) {
                            a = globalUIStatus.getLabel();
                            if (a != null) {
                                return a;
                            }
                        }
                    }
                    // This line is reached when the global card, its presenter or its label is
                    // null, so type 4 never returns null.
                    a = "";
                }
            } else {
                a = RetrySummaryCardProxy.Companion.getInstance().getCardView().getLabel();
            }
            return a;
        }
        // carType 2 lands here after skipping the other branches, and the method returns the
        // third-party card's label.
        a = ThirdSummaryCardProxyView.Companion.getInstance().getCallUIStatus().getLabel();
        return a;
    }
}
