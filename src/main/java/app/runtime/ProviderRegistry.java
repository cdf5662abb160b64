package app.runtime;

import androidx.appcompat.app.o_2;

import app.provider.ProviderInfo2;

import com.heytap.epona.b_2;
import com.heytap.epona.f_2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up providers and provider info by component name.
 */
public class ProviderRegistry implements f_2 {
    /**
     * Concurrent maps keyed by component name, so lookups from several threads need no extra lock.
     */
    private final ConcurrentHashMap<String, Object>
            providers = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object>
            providerInfos = new ConcurrentHashMap<>();

    @Override
    public b_2 findProvider(String componentName) {
        o_2.a(providers.get(componentName));
        return null;
    }

    @Override
    public ProviderInfo2 findProviderProviderInfo(String componentName) {
        o_2.a(providerInfos.get(componentName));
        return null;
    }
}
