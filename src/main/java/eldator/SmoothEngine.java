/*
 * Contract that EldaTorEngine calls on a backend: smoothText delivers its outcome through the
 * given listener and may throw remote or cryptographic exceptions, which the caller logs; destroy
 * is called when the engine is torn down.
 */
package eldator;

import android.os.RemoteException;

import com.coloros.translate.engine.ISmoothListener;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface SmoothEngine {
    void destroy();
    void smoothText(String text, ISmoothListener listener) throws RemoteException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
