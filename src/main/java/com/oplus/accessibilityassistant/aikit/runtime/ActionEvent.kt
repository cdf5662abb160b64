/*
 * Maps app lifecycle events to integer codes and back; fromValue throws KitException for any code
 * other than the three listed.
 */
package com.oplus.accessibilityassistant.aikit.runtime

enum class ActionEvent(val value: Int) {

    ACTION_BACKGROUND(0),
    ACTION_FOREGROUND(1),
    ACTION_APP_EXIT(2);

    companion object {
        fun fromValue(value: Int): ActionEvent {
            return when (value) {
                ACTION_BACKGROUND.value -> ACTION_BACKGROUND
                ACTION_FOREGROUND.value -> ACTION_FOREGROUND
                ACTION_APP_EXIT.value -> ACTION_APP_EXIT
                else -> throw KitException("unknown action event: $value")
            }
        }

        /**
         * Inverse of fromValue: fromValue(e.toInt()) returns e for every constant.
         */
        fun ActionEvent.toInt(): Int {
            return value
        }
    }

}
