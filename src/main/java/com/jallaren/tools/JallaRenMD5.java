/*
 * Hex MD5 digest of a string.
 */
package com.jallaren.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 used for request signs and passwords: 32 upper-case hex digits of the UTF-8 bytes.
 */
public class JallaRenMD5 {

    public static String upperCaseMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Fixing UTF-8 keeps the digest independent of the device's default charset.
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two upper-case digits, so 0x0A becomes "0A" and the
                // 16-byte digest always gives 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
