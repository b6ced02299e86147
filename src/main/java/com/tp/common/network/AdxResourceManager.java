/*
 * Keeps ad media in a cache folder under the JVM temporary directory, one file per URL. load
 * downloads a bid's video into that folder on a private single-thread executor and reports on the
 * main thread. getInputStream and getBytes read the cache, and getBytes falls back to a direct
 * download without saving it. download is the shared HTTP GET that tracking pings and app packages
 * also use.
 */
package com.tp.common.network;

import com.tp.adx.open.AdError;
import com.tp.adx.sdk.bean.TPPayloadInfo;
import com.tp.adx.sdk.common.InnerTaskManager;
import com.tp.common.network.resource.AdxLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

/**
 * Downloads an ad's media into a cache in the app's temporary folder and gives the cached copies.
 */
public class AdxResourceManager {
    private static final AdxResourceManager instance = new AdxResourceManager();
    /**
     * The folder is created only when load first writes to it, via mkdirs.
     */
    private final File cacheDir = new File(System.getProperty("java.io.tmpdir"), "tp_adx_media");
    /**
     * Loads run one after another, so a second load of the same URL finds the file the first one
     * wrote and skips the network.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdxResourceManager getInstance() {
        return instance;
    }

    /** The body of an HTTP GET; an answer other than 200 throws. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 10 s to connect and 30 s between reads.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200 fails, including 204 and 206.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // The whole body is buffered in memory before it is returned.
                while ((count = is.read(buffer)) != -1)
                    out.write(buffer, 0, count);
                return out.toByteArray();
            }
        } finally {
            // Runs both after a normal return and after a throw.
            conn.disconnect();
        }
    }

    private File cacheFile(String url) {
        CRC32 crc = new CRC32();
        crc.update(url.getBytes(StandardCharsets.UTF_8));
        // The name is the CRC32 in hex, "_", then the URL length; for example, CRC 1a2b and a
        // 40-character URL give "1a2b_40". Two URLs share a file only if both values match.
        return new File(cacheDir, Long.toHexString(crc.getValue()) + "_" + url.length());
    }

    /**
     * Caches the bid's video, then reports on the main thread.
     */
    public void load(final TPPayloadInfo.SeatBid.BidCn bidCn, final AdxLoader.AdxLoaderListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdError error = null;
                try {
                    // A missing ad, video or URL throws here and is caught below as error 1006.
                    String url = bidCn.getAd().getVideo().getUrl();
                    File file = cacheFile(url);
                    // An existing file counts as a cache hit and needs no network.
                    if (!file.isFile()) {
                        byte[] data = download(url);
                        cacheDir.mkdirs();
                        // Writing to ".part" and then renaming means an interrupted write never
                        // leaves a partial file under the final name, which isFile would otherwise
                        // treat as a hit.
                        File part = new File(file.getPath() + ".part");
                        try (FileOutputStream out = new FileOutputStream(part)) {
                            out.write(data);
                        }
                        if (!part.renameTo(file))
                            throw new IOException("cannot cache " + url);
                    }
                } catch (Exception e) {
                    // Every failure, whether download, write or rename, maps to code 1006 with the
                    // exception's message.
                    error = new AdError(1006, "ad media source download fail: " + e.getMessage());
                }
                final AdError failure = error;
                InnerTaskManager.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null)
                            listener.onSuccess();
                        else
                            listener.onFailed(failure);
                    }
                });
            }
        });
    }

    /** The cached copy of url, or null. */
    public FileInputStream getInputStream(String url) {
        try {
            File file = cacheFile(url);
            // If the file disappears between the check and the open, the constructor's
            // FileNotFoundException leads to null. The caller owns and closes the returned stream.
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The cached copy of url, or else its download. */
    public byte[] getBytes(String url) throws IOException {
        File file = cacheFile(url);
        // Downloaded bytes are returned without being written to the cache.
        return file.isFile() ? Files.readAllBytes(file.toPath()) : download(url);
    }
}
