/*
 * Maps each media URL to a file in a cache directory, named from the URL's MD5 hash. getProxyUrl
 * returns a file URI when that file exists and is non-empty. Otherwise it queues one background
 * download on the shared IO executor and returns the URL unchanged. The download writes to a
 * sibling .download file and renames it only after a 200 response and a full-length body, so no
 * lookup can see a partial file.
 */
package callara.client.android.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

/**
 * Caches played media (videos, voices) on disk. getProxyUrl gives the local file once a URL is
 * cached completely; before that it gives the URL itself and fetches a copy in the background
 * (written to a .download file and renamed when whole), so the next play is local.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";

    private final File mCacheDir;

    /**
     * URLs whose download is queued or running. add returns false for a URL already here, so
     * repeated calls start one download; the finally block removes the URL so a failed download
     * can be retried on the next call.
     */
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        this(new File(context.getCacheDir(), "video-cache"));
    }

    public HttpProxyCacheServer(File cacheDir) {
        mCacheDir = cacheDir;
    }

    /** Where the URL's content is (or will be) cached: the URL's MD5 plus its file extension. */
    public File getCacheFile(String url) {
        // Keeps an extension only when the dot is within the last five characters, counting the
        // dot: "clip.mp4" gives ".mp4" (8 − 4 = 4), while "clip.something" gives none. The query
        // string is not part of the last path segment.
        String extension = "";
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) {
                extension = path.substring(dot);
            }
        }
        // The hash covers the whole URL, query included, so two URLs that differ only in their
        // query are cached as separate files.
        return new File(mCacheDir, MD5.md5(url) + extension);
    }

    private boolean isCached(String url) {
        File file = getCacheFile(url);
        // A zero-length file counts as not cached, so an empty file never shadows the network URL.
        return file.isFile() && file.length() > 0;
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(getCacheFile(url)).toString();
        }
        startCaching(url);
        // This play streams from the network, and the copy being fetched serves later calls.
        return url;
    }

    private void startCaching(final String url) {
        if (!mDownloading.add(url)) {
            return;
        }
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, getCacheFile(url));
                } catch (IOException e) {
                    LogUtils.e(TAG, "cache " + url, e);
                } finally {
                    mDownloading.remove(url);
                }
            }
        });
    }

    private void download(String url, File target) throws IOException {
        // The directory is created on first download, not in the constructor.
        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            throw new IOException("cannot create " + mCacheDir);
        }
        File partial = new File(target.getPath() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 fails the download, and the finally block below removes
            // the partial file.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // -1 means the server sent no length, and then the size check below is skipped.
            long expected = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    total += read;
                }
            } finally {
                out.close();
                in.close();
            }
            // For example, expected 1000 bytes but total 600 is rejected, so a cut-off transfer is
            // never renamed into place.
            if (expected >= 0 && total != expected) {
                throw new IOException("incomplete: " + total + " of " + expected);
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot rename to " + target);
            }
        } finally {
            connection.disconnect();
            // After a successful rename this path no longer exists; after any failure the delete
            // removes the leftover partial file.
            partial.delete();
        }
    }
}
