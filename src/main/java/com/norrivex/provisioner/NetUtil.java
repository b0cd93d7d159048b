package com.norrivex.provisioner;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class NetUtil {
    private static final String TAG = "NetUtil";

    public static class DownloadResult {
        /**
         * The HTTP status, or -1 when the connection failed.
         */
        public int resultCode = -1;
        /**
         * The name the file is saved under in the destination folder.
         */
        public String filename;
    }

    /**
     * Fetches the URL with a GET; a 200 answer is saved into dir under the URL's last path
     * segment.
     */
    public static DownloadResult downloadFile(String url, File dir) {
        DownloadResult result = new DownloadResult();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                result.resultCode = connection.getResponseCode();
                if (result.resultCode == HttpURLConnection.HTTP_OK) {
                    result.filename = Uri.parse(url).getLastPathSegment();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, new File(dir, result.filename).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "Download of " + url + " failed: " + e);
            result.resultCode = -1;
        }
        return result;
    }
}
