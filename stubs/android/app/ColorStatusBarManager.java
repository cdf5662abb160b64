/*
 * Stand-in for the older platform's framework class android.app.ColorStatusBarManager: the same
 * manager as android.app.OplusStatusBarManager under its earlier name.
 */
package android.app;

public class ColorStatusBarManager extends OplusStatusBarManager {
}
