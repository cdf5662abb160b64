/*
 * Guards that throw when a condition fails and otherwise return quietly or hand back the checked
 * value, so a check can sit inside an expression. Argument and range checks throw
 * IllegalArgumentException, state checks IllegalStateException and null checks
 * NullPointerException. Message variants turn the message object into text with String.valueOf, so
 * a null message becomes the text null.
 */
package util.check;

import android.text.TextUtils;

public abstract class Preconditions {
    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean z, Object obj) {
        if (!z) {
            throw new IllegalArgumentException(String.valueOf(obj));
        }
    }

    public static int checkNonNegative(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        return i;
    }

    public static int checkNonNegativeWithMessage(int i, String str) {
        if (i < 0) {
            throw new IllegalArgumentException(str);
        }
        return i;
    }

    public static Object checkNotNullObject(Object obj) {
        // Calling getClass on null throws NullPointerException, which gives a null check with no
        // message.
        obj.getClass();
        return obj;
    }

    public static Object checkNotNullWithMessage(Object obj, Object errorMessage) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    public static void checkStateWithMessage(boolean z, String str) {
        if (!z) {
            throw new IllegalStateException(str);
        }
    }

    /**
     * Fails for null as well as zero-length text, since TextUtils.isEmpty treats both as empty.
     */
    public static CharSequence checkNotEmpty(CharSequence charSequence, Object obj) {
        if (!TextUtils.isEmpty(charSequence)) {
            return charSequence;
        }
        throw new IllegalArgumentException(String.valueOf(obj));
    }
}
