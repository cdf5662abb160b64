/*
 * Answers ProviderRepo lookups from two concurrent maps keyed by component name, casting each
 * stored value to the requested type.
 */
package app.runtime;

import app.provider.ProviderInfo2;

import com.heytap.epona.Provider;
import com.heytap.epona.ProviderRepo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up providers and provider info by component name.
 */
public class ProviderRegistry implements ProviderRepo {
    private final ConcurrentHashMap<String, Object>
            providers = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object>
            providerInfos = new ConcurrentHashMap<>();

    /**
     * A null name throws NullPointerException, since ConcurrentHashMap rejects null keys.
     */
    @Override
    public Provider findProvider(String componentName) {
        return (Provider) providers.get(componentName);
    }

    @Override
    public ProviderInfo2 findProviderProviderInfo(String componentName) {
        return (ProviderInfo2) providerInfos.get(componentName);
    }
}
