package com.oplus.aiunit.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oplus.aiunit.core.FramePackage;

/**
 * Stand-in for the AI Unit platform's binder interface IAIMessenger: the platform sends result
 * frames of a request back to the client through it. The stand-in runs in-process, so a Stub is
 * called directly.
 */
public interface IAIMessenger extends IInterface {
    String DESCRIPTOR = "com.oplus.aiunit.core.callback.IAIMessenger";

    int send(FramePackage framePackage) throws RemoteException;

    abstract class Stub extends Binder implements IAIMessenger {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAIMessenger asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAIMessenger ? (IAIMessenger) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
