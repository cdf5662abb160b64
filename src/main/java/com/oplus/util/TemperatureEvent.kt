/*
 * Mutable holder for one thermal reading; all three fields start at zero and toString prints them
 * for the publisher's log lines.
 */
package com.oplus.util

/**
 * 温度Event
 */
class TemperatureEvent {
    var thermalLevel = 0

    var currentTemperature = 0

    var currentThermalStatus = 0

    override fun toString(): String {
        return "TemperatureEvent[" +
                "thermalLevel:$thermalLevel, " +
                "currentTemperature:$currentTemperature, " +
                "currentThermalStatus:$currentThermalStatus" +
                "]"
    }
}
