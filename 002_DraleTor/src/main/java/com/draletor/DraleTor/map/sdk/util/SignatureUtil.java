/*
 * Computes a fingerprint of the signing certificate of the running application. The package's
 * first signature is parsed as an X.509 certificate, its encoded form is hashed with SHA-1, and
 * the digest bytes are written as upper-case hex pairs joined by colons. Each checked exception is
 * printed, the affected variable stays null, and the method carries on to the next step.
 */
package com.draletor.DraleTor.map.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 认证签名适配
 */
public final class SignatureUtil {
    /**
     * 获取应用签名证书的SHA1指纹，以冒号分隔的大写十六进制表示
     */
    public static String getAppSignatureSha1(Context context) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        // GET_SIGNATURES fills PackageInfo.signatures, and only the first entry is used below.
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            // The digest covers the whole encoded certificate; SHA-1 gives 20 bytes, so the result
            // has 20 hex pairs and 19 colons, 59 characters in all.
            byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
            hexString = bytesToColonHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    private static String bytesToColonHex(byte[] bytes) {
        StringBuilder strBuilder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; ++i) {
            // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff", which is
            // cut to its last two characters, while a single digit such as "a" is padded to "0a";
            // len is read before padding, so only one of the two adjustments applies.
            String piece = Integer.toHexString(bytes[i]);
            int len = piece.length();
            if (len == 1) {
                piece = '0' + piece;
            }
            if (len > 2) {
                piece = piece.substring(len - 2, len);
            }
            strBuilder.append(piece.toUpperCase());
            // A colon goes between pairs only, not after the last one, and an empty array gives an
            // empty string.
            if (i < bytes.length - 1) {
                strBuilder.append(':');
            }
        }
        return strBuilder.toString();
    }
}
