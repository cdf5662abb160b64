/*
 * Stand-in for the older platform's framework class android.app.ColorNotificationManager: the
 * same manager as android.app.OplusNotificationManager under its earlier name.
 */
package android.app;

public class ColorNotificationManager extends OplusNotificationManager {
}
