/*
 * Stand-in for the older platform's framework class com.calvofen.app.ColorAppInfo: the same
 * record as com.oplus.app.OplusAppInfo under its earlier name.
 */
package com.calvofen.app;

import com.oplus.app.OplusAppInfo;

public class ColorAppInfo extends OplusAppInfo {
}
