package engine;

/**
 * An engine the service hands out; the service destroys it when its map is cleared or the service
 * ends.
 */
public interface EngineLifecycle {
    void destroy();

    /** Whether a release left the engine unusable; the service then hands out a new one. */
    default boolean isReleased() {
        return false;
    }
}
