/*
 * Stand-in for the older platform's framework class com.calvofen.app.ColorAppSwitchConfig: the
 * same filter as com.oplus.app.OplusAppSwitchConfig under its earlier name.
 */
package com.calvofen.app;

import com.oplus.app.OplusAppSwitchConfig;

public class ColorAppSwitchConfig extends OplusAppSwitchConfig {
}
