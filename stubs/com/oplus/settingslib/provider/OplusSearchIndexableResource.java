/*
 * Stand-in for the phone maker's settings-search SDK class
 * com.oplus.settingslib.provider.OplusSearchIndexableResource: the framework's
 * android.provider.SearchIndexableResource.
 */
package com.oplus.settingslib.provider;

import android.provider.SearchIndexableResource;

public class OplusSearchIndexableResource extends SearchIndexableResource {
    public OplusSearchIndexableResource(int rank, int xmlResId, String className, int iconResId) {
        super(rank, xmlResId, className, iconResId);
    }
}
