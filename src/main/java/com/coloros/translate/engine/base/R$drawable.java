/*
 * One drawable resource ID; the private constructor prevents instances.
 */
package com.coloros.translate.engine.base;

public final class R$drawable {
    public static int global_logo2 = 2131231675;

    private R$drawable() {
    }
}
