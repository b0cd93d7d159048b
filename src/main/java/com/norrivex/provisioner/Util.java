/*
 * Groups small helpers: a toast and a locale lookup passed on to MessageUtils, a streamed SHA-1 of
 * a file, a put that keeps existing map entries, and SSID quote trimming.
 */
package com.norrivex.provisioner;

import android.content.Context;
import android.content.res.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;

import unnamed.MessageUtils;

public class Util {

    /**
     * Shows a short toast; callable from a background thread.
     */
    public static void showToast(Context context, String text) {
        MessageUtils.showToast(context, text);
    }

    public static Locale getPrimaryLocale(Configuration configuration) {
        // Returns the first locale in the configuration's locale list.
        return MessageUtils.getLocale(configuration);
    }

    /**
     * The SHA-1 digest of the file's bytes, or null when the file can't be read.
     */
    public static byte[] getSHA1FromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The file is read in 8192-byte chunks, so its size does not bound memory use.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read go into the digest, since the last chunk is usually
                // short.
                digest.update(buffer, 0, read);
            }
            return digest.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <K, V> void putIfMissing(Map<K, V> map, K key, V value) {
        // containsKey is checked rather than get, so a key already mapped to null keeps its null.
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * Drops the quotes that WifiInfo puts around an SSID.
     */
    public static String trimSsid(String ssid) {
        // The length check keeps a lone quote character from being cut down to nothing; for
        // example "\"Home\"" becomes Home, while Home is returned as is.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
