/*
 * Stores option values keyed by CacheOption, whose equality depends only on its key string. It
 * acts as a Glide Key, so the stored values feed a disk-cache digest. get falls back to an
 * option's default value when nothing was put for it.
 */
package imageloader.engine;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * A set of option values keyed by {@link CacheOption}, which can be written into a disk cache key.
 */
public final class OptionValues implements Key {
    /**
     * ArrayMap keeps entries ordered by key hash, so the digest below follows that order rather
     * than insertion order.
     */
    private final ArrayMap<CacheOption<?>, Object> values = new CachedHashCodeArrayMap<>();

    @SuppressWarnings("unchecked")
    private static <T> void updateDigest(
            CacheOption<T> key, Object value, MessageDigest md) {
        // The unchecked cast relies on put() having stored a value of the option's own type.
        key.update((T) value, md);
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            CacheOption<?> key = values.keyAt(i);
            updateDigest(key, values.valueAt(i), messageDigest);
        }
    }

    public <T> Object get(CacheOption<T> option) {
        // containsKey is checked first so that an explicitly stored null comes back as null
        // instead of being replaced by the default.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    public void putAll(OptionValues other) {
        values.putAll((SimpleArrayMap<CacheOption<?>, Object>) other.values);
    }

    public <T> OptionValues remove(CacheOption<T> option) {
        values.remove(option);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OptionValues) {
            OptionValues other = (OptionValues) o;
            return values.equals(other.values);
        }
        return false;
    }

    public <T> OptionValues put(CacheOption<T> option, T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" +
                "values=" + values +
                '}';
    }
}
