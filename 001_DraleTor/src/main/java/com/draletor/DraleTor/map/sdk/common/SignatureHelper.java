/*
 * Computes the SHA-1 fingerprint of the running app's signing certificate as colon-separated
 * upper-case hex. getSignatureSha1 reads the package's first signature through PackageManager,
 * parses it as an X.509 certificate, hashes its encoded form and formats the digest with
 * bytesToHex.
 */
package com.draletor.DraleTor.map.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 应用签名助手
 */
public final class SignatureHelper {

    /**
     * 获取应用签名证书的 SHA1 指纹
     */
    public static String getSignatureSha1(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // If the lookup fails the exception is only printed and packageInfo stays null for the
            // next line.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used when a package has several.
        Signature sign = packageInfo.signatures[0];
        byte[] signs = sign.toByteArray();

        String sha1Base64 = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(signs);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate cert = null;
        try {
            cert = (X509Certificate) certFactory.generateCertificate(bais);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        try {
            // Hashes the certificate's encoded bytes, not the raw signature bytes read above.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert.getEncoded());
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the digest or the certificate encoding fails; sha1Base64 is never
        // assigned, so this returns null.
        return sha1Base64;
    }


    /**
     * 将字节数组转换为 16 进制字符串
     * @param bytes 字节数组
     * @return 16 进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5StrBuff = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes: -1 gives "ffffffff", trimmed below
            // to "ff". A small value such as 10 gives "a", padded to "0a".
            String str = Integer.toHexString(bytes[i]);
            // 如果是一位需要补0
            if (str.length() == 1) {
                str = "0" + str;
            }
            if (str.length() > 2) {
                str = str.substring(str.length() - 2, str.length());
            }
            md5StrBuff.append(str.toUpperCase());
            // Separators go only between bytes, so {10, -1} becomes "0A:FF".
            if (i < bytes.length - 1) {
                md5StrBuff.append(':');
            }
        }
        return md5StrBuff.toString();
    }

}
