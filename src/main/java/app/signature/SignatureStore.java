/*
 * One process-wide instance collects digests without duplicates and hands out copies of the list.
 */
package app.signature;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the signing-certificate digests that sign the engines' requests: register adds the
 * SHA-256 digest of the registering package's certificate.
 */
public final class SignatureStore {
    private static final SignatureStore INSTANCE = new SignatureStore();
    private final List<String> signatures = Collections.synchronizedList(new ArrayList<>());

    private SignatureStore() {
    }

    public static SignatureStore getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        String digest = SignatureDigest.getSha256Signature(context, context.getPackageName());
        // An empty or null digest is only logged, so the list never holds an empty entry.
        if (TextUtils.isEmpty(digest)) {
            SignLogger.debug("no signature for " + context.getPackageName());
            return;
        }
        if (!signatures.contains(digest)) {
            signatures.add(digest);
        }
    }

    public List<String> getSignatures() {
        // Copying under the list's own lock keeps the iteration consistent with concurrent
        // register calls, and the caller gets a snapshot it may change freely.
        synchronized (signatures) {
            return new ArrayList<>(signatures);
        }
    }
}
