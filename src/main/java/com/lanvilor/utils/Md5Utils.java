/*
 * Computes MD5 hashes of strings and files. getDigest lazily builds one shared MessageDigest and
 * gives each caller a clone, so concurrent hashes never share digest state. md5 and fileMd5 both
 * get their digest from it.
 */
package com.lanvilor.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final char[] HEX_DIGITS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The prototype digest. It is volatile so that the double-checked initialisation in getDigest
     * publishes it fully to other threads.
     */
    private static volatile MessageDigest digest = null;

    private static MessageDigest getDigest() throws NoSuchAlgorithmException {
        if (digest == null) {
            synchronized (Md5Utils.class) {
                if (digest == null) {
                    digest = MessageDigest.getInstance("MD5");
                }
            }
        }
        try {
            // A clone gives each call its own state, because MessageDigest accumulates the input
            // fed to it.
            return (MessageDigest) digest.clone();
        } catch (CloneNotSupportedException e) {
            android.util.Log.w("MD5Utils", "MD5 digest clone not supported");
        }
        // Fallback when cloning fails: a fresh instance is created for each call.
        return MessageDigest.getInstance("MD5");
    }

    public static String md5(String data) {
        try {
            // Text is hashed as UTF-8, and a null argument throws NullPointerException here.
            byte[] hash = getDigest().digest(data.getBytes(UTF_8));
            // Two hex characters per byte, so a 16-byte MD5 gives 32 characters.
            char[] result = new char[hash.length << 1];
            for (int i = 0, j = 0; i < hash.length; i++) {
                // Masking before shifting removes the sign extension. Byte 0xA5 is the int -91;
                // (0xF0 & -91) >>> 4 is 10, which gives 'a', and 0x0F & -91 is 5, so the pair is
                // "a5".
                result[j++] = HEX_DIGITS[(0xF0 & hash[i]) >>> 4];
                result[j++] = HEX_DIGITS[0x0F & hash[i]];
            }

            return String.valueOf(result);
        } catch (NoSuchAlgorithmException e) {
            android.util.Log.e("MD5Utils", e.getMessage(), e);
            throw new IllegalStateException("MD5 digest not found", e);
        }
    }

    /** The MD5 of a file's bytes as 32 hex characters; null for an empty name. */
    public static String fileMd5(String fileName) throws java.io.IOException {
        if (android.text.TextUtils.isEmpty(fileName)) {
            return null;
        }
        try (java.io.InputStream in = new java.io.FileInputStream(fileName)) {
            MessageDigest fileDigest = getDigest();
            byte[] buffer = new byte[65536];
            // Reads 64 KiB at a time and feeds only the bytes actually read, so files of any size
            // use fixed memory.
            for (int read; (read = in.read(buffer)) != -1; ) {
                fileDigest.update(buffer, 0, read);
            }
            return app.net2.Md5Utils.toHexString(fileDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 digest not found", e);
        }
    }
}
