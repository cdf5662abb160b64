/*
 * Stand-in for the IPC router SDK interface com.heytap.epona.ProviderRepo: finds a component's
 * provider and its provider info by component name.
 */
package com.heytap.epona;

public interface ProviderRepo {
    Provider findProvider(String componentName);

    Object findProviderProviderInfo(String componentName);
}
