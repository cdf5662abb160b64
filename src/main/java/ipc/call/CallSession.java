/*
 * Interface exposing a call's identifier and a stop method that takes a Bundle of extras.
 */
package ipc.call;

import android.os.Bundle;

public interface CallSession {
    void stop(Bundle extras);
    String getCallId();
}
