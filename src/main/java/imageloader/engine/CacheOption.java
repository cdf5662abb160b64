package imageloader.engine;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * An option identified by its key, with a default value and an updater that writes the option
 * into a {@link MessageDigest}. Two options are equal when their keys are equal.
 *
 * @param <T> The type of the option's value.
 */
public final class CacheOption<T> {
    /**
     * A shared no-op updater. Options created with ofKey or ofKeyValue therefore write nothing
     * into a disk cache key digest.
     */
    private static final CacheKeyUpdater<Object> EMPTY_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        byte[] keyBytes, Object value, MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final String key;
    private final Object value;
    private final CacheKeyUpdater<T> updater;
    private volatile byte[] keyBytes;

    @SuppressWarnings("unchecked")
    private CacheOption(
            String key, Object value, CacheKeyUpdater<T> updater) {
        // The key must be non-empty and the updater non-null. Both are checked at construction.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        // This cast only changes the generic type, so nothing checks T at runtime.
        this.updater = (CacheKeyUpdater<T>) Preconditions.checkNotNull(updater);
    }

    public static <T> CacheOption<T> of(
            String key, Object value, CacheKeyUpdater<T> updater) {
        return new CacheOption<>(key, value, updater);
    }

    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> getEmptyUpdater() {
        // The unchecked cast holds because this updater never reads its arguments.
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        // Filled lazily and volatile. Two threads racing here may each encode the key, but they
        // store equal arrays.
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }

        return keyBytes;
    }

    public static <T> CacheOption<T> ofKey(String key) {
        return new CacheOption<>(key, null, CacheOption.<T>getEmptyUpdater());
    }

    public static <T> CacheOption<T> ofKeyValue(String key, Object value) {
        return new CacheOption<>(key, value, CacheOption.<T>getEmptyUpdater());
    }

    public Object getValue() {
        return value;
    }

    /**
     * Equality and hashCode use only the key. Options sharing a key but not defaults or updaters
     * are the same map key.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheOption) {
            CacheOption<?> other = (CacheOption<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    /**
     * The updater gets the cached key bytes and the caller's value, not the option's default.
     */
    public void update(T value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + "'}";
    }

    /**
     * Writes an option's key and value into a {@link MessageDigest}.
     *
     * @param <T> The type of the option's value.
     */
    public interface CacheKeyUpdater<T> {
        /**
         * @param keyBytes      The key, pre-converted to bytes.
         * @param value         The value to use.
         * @param messageDigest The digest to update.
         */
        void update(
                byte[] keyBytes, T value, MessageDigest messageDigest);
    }

}
