package com.coloros.translate.engine;

public final class R {

    /**
     * <p>Array resource ids.</p>
     */
    public static final class array {
        public static int language_code = 2130903077;

        private array() {
        }
    }
}
