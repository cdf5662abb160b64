/*
 * Stand-in for the phone maker's settings-search SDK class
 * com.oplus.settingslib.provider.OplusSearchIndexablesProvider: the framework's
 * android.provider.SearchIndexablesProvider does the work.
 */
package com.oplus.settingslib.provider;

import android.provider.SearchIndexablesProvider;

public abstract class OplusSearchIndexablesProvider extends SearchIndexablesProvider {
}
