/*
 * Empty marker interface that only inherits ModuleUiInterface, adding no members.
 */
package app.summary;

import app.proxy.ModuleUiInterface;

public interface SummaryPanelBase extends ModuleUiInterface {
}
