/*
 * Stand-in for the phone maker's framework class com.oplus.util.OplusHoraeThermalHelper (the Horae
 * thermal service): reads the kernel's first thermal zone instead.
 */
package com.oplus.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class OplusHoraeThermalHelper {
    private static final String ZONE_TEMP = "/sys/class/thermal/thermal_zone0/temp";
    private static final OplusHoraeThermalHelper INSTANCE = new OplusHoraeThermalHelper();

    public static OplusHoraeThermalHelper getInstance() {
        return INSTANCE;
    }

    /** Degrees Celsius (the zone gives millidegrees); -1 when the zone can't be read. */
    public float getCurrentThermal() {
        try (BufferedReader reader = new BufferedReader(new FileReader(ZONE_TEMP))) {
            String line = reader.readLine();
            return line == null ? -1f : Integer.parseInt(line.trim()) / 1000f;
        } catch (IOException | NumberFormatException e) {
            return -1f;
        }
    }

    /** 0 below 40 degrees, then one level per 5 degrees, up to 6 (PowerManager's scale). */
    public int getThermalStatus() {
        float degrees = getCurrentThermal();
        if (degrees < 40f) {
            return 0;
        }
        return Math.min(6, (int) ((degrees - 40f) / 5f) + 1);
    }
}
