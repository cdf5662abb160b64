/*
 * Checks the running OS version by reflection, comparing a static version constant with the value
 * of a static getter on the same build class.
 */
package app.util2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class OplusOsUtils {

    public static boolean isOplusOsAtLeast11_3() {
        try {
            Class<?> oplusClassBuild = Class.forName("com.oplus.os.OplusBuild");
            Field field = oplusClassBuild.getField("OplusOS_11_3");
            int version = (int) field.get(null);
            Method method = oplusClassBuild.getMethod("getOplusOSVERSION");
            int currentVersion = (int) method.invoke(null);
            if (currentVersion >= version) {
                return true;
            }
        } catch (Exception e) {
            // A missing class, field or method ends up here, so such devices report false.
            LogUtils.debug("CommonUtils", "Get OsVersion Exception : " + e.toString());
        }
        return false;
    }

}
