/*
 * Stand-in for the native library com.brplug.brgame.BRNative (a .so that can't be had here):
 * keeps the server base it is given, answers the build's debug flag (off) and encrypts / decrypts
 * the stored passwords with AES so that e and d round-trip.
 */
package com.brplug.brgame;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BRNative {

    private static final SecretKeySpec key = new SecretKeySpec("brgame-native-16".getBytes(StandardCharsets.UTF_8), "AES");
    private static String userPhone;

    public static void set(String base) {
        userPhone = base;
    }

    public static boolean ddd() {
        return false;
    }

    public static String e(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception ex) {
            return "";
        }
    }

    public static String d(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return "";
        }
    }
}
