/*
 * Supplies the directory a caller should use for cached files.
 */
package net.jalvovia;

import java.io.File;

public interface CacheDirProvider {
    File getCacheDir();
}
