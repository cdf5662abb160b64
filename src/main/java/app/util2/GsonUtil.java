/*
 * Converts objects to and from JSON with a fresh Gson per call, logging any Gson exception and
 * returning null instead of throwing.
 */
package app.util2;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class GsonUtil {

    public static String beanToJsonStr(Object bean) {
        if (bean != null) {
            Gson gson = new Gson();
            try {
                return gson.toJson(bean);
            } catch (Exception e) {
                LogUtils.error("GsonUtil", "beanToJsonStr error:" + e);
            }
        }
        return null;
    }

    /**
     * Pass a Type, such as one from a Gson TypeToken, to restore generic collections; null is
     * returned when parsing fails.
     */
    public static Object jsonStrToBean(String jsonBody, Type type) {
        Object obj = null;
        Gson gson = new Gson();
        try {
            obj = gson.fromJson(jsonBody, type);
        } catch (Exception e) {
            LogUtils.error("GsonUtil", "jsonStrToBean error:" + e);
        }
        return obj;
    }
}
