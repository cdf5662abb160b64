/*
 * Produces colon-separated uppercase hex fingerprints of a package's signing certificates.
 * PackageManager supplies the signing info, each signer's bytes are parsed as an X.509
 * certificate, and the digest of that certificate's encoding is hex-formatted. Failures are
 * printed and turn into "" instead of propagating. buildDigestInput separately joins a cskid with
 * a colon-stripped timestamp and encodes the result as UTF-8.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public abstract class SignatureDigest {

    /**
     * Integer.toHexString sign-extends negative bytes: (byte) 0xAB gives "ffffffab", so only the
     * last two digits are kept. A single digit is zero-padded, so 0x0A gives "0A". The bytes
     * {0x0A, 0xAB} format as "0A:AB".
     */
    private static String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder(input.length * 2);
        for (int i = 0; i < input.length; i++) {
            String hex = Integer.toHexString(input[i]);
            int len = hex.length();
            if (len == 1) {
                hex = "0" + hex;
            }
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }
            sb.append(hex.toUpperCase());
            if (i < input.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * For example, cskid "ab" and timestamp "12:30" give the UTF-8 bytes of "ab1230".
     */
    public static byte[] buildDigestInput(String cskid, String timestamp) {
        String stripped = stripColons(timestamp);
        String combined = cskid + stripped;
        return combined.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Each stage's failure leaves its object null. The digest is taken only when a certificate was
     * parsed, so any failure returns "".
     */
    private static String computeCertDigest(byte[] sign, String algorithm) {
        ByteArrayInputStream certInputStream = new ByteArrayInputStream(sign);
        CertificateFactory cf = null;
        X509Certificate cert = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cf != null) {
                cert = (X509Certificate) cf.generateCertificate(certInputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String hex = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (cert != null) {
                // Hashes the whole DER-encoded certificate, not only its public key.
                byte[] publicKey = messageDigest.digest(cert.getEncoded());
                hex = toHex(publicKey);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hex;
    }

    public static String getSha1Signature(Context context, String packageName) {
        return getSignatureHash(context, "SHA1", packageName);
    }

    public static String getSha256Signature(Context context, String packageName) {
        return getSignatureHash(context, "SHA256", packageName);
    }

    private static String getSignatureHash(Context context, String algorithm, String packageName) {
        SigningInfo signingInfo = getSigningInfo(context, packageName);
        // Null when the package is not found or has no signing info; callers then get "".
        if (signingInfo == null) {
            return "";
        }

        // A single signer: digest it directly
        Signature[] rawSignatures = signingInfo.getApkContentsSigners();
        if (rawSignatures.length == 1) {
            byte[] rawCert = rawSignatures[0].toByteArray();
            return computeCertDigest(rawCert, algorithm);
        }

        if (!signingInfo.hasMultipleSigners()) {
            // Several entries without the multiple-signers flag: digest only the first
            byte[] cert = rawSignatures[0].toByteArray();
            return computeCertDigest(cert, algorithm);
        }

        // Multiple signers: digest each one and join the sorted digests with ':'
        SignLogger.debug("has multiple signers");
        String[] digests2 = new String[rawSignatures.length];
        for (int i = 0; i < rawSignatures.length; i++) {
            byte[] sig = rawSignatures[i].toByteArray();
            digests2[i] = computeCertDigest(sig, algorithm);
        }
        // Sorting makes the joined result independent of the order PackageManager lists the
        // signers. Because each digest already contains ':', the joined output is one long
        // colon-separated string.
        Arrays.sort(digests2);

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digests2.length; i++) {
            if (i != digests2.length - 1) {
                builder.append(digests2[i]);
                builder.append(":");
            } else {
                builder.append(digests2[i]);
            }
        }
        return builder.toString();
    }

    private static SigningInfo getSigningInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // PackageManager.GET_SIGNING_CERTIFICATES
            int flags = 134217728;
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // getPackageInfo threw NameNotFoundException, so there is nothing to read.
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.signingInfo;
    }

    /**
     * "12:34:56" becomes "123456"; input without ':' is returned as the same object.
     */
    public static String stripColons(String input) {
        if (input.contains(":")) {
            return input.replaceAll(":", "");
        } else {
            return input;
        }
    }
}
