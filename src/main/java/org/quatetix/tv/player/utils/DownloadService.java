/*
 * Wraps one HTTP file download as a fluent builder: the caller sets the URL, the target file, sync
 * or async mode and optional completion and progress callbacks, then calls start. The pending call
 * is kept so that cancel can abort it, and it is cleared when either outcome arrives. A separate
 * set of candidate URLs lets callers pick, test and drop mirrors before choosing which one to pass
 * to url().
 */
package org.quatetix.tv.player.utils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;

import org.quatetix.tv.player.api.ApiHttps;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.DownloadListener;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

public class DownloadService {

    private static String TAG = "【Down】";
    private String mUrl;
    private File mFile;
    private boolean async;
    private Callback<Result<String>> mComplete;
    private Progress mProgress;

    /**
     * Candidate URLs for the caller to choose from. start reads only mUrl, never this set.
     */
    private Set<String> mUrlSet = new HashSet<>();

    /**
     * Blank URLs are ignored and duplicates collapse, because this is a set.
     */
    public DownloadService addUrl(String url) {
        if (Strs.isNotBlank(url)) {
            mUrlSet.add(url);
        }
        return this;
    }

    public DownloadService async(boolean async) {
        this.async = async;
        return this;
    }

    public DownloadService url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadService file(File file) {
        mFile = file;
        return this;
    }

    public DownloadService complete(Callback<Result<String>> complete) {
        mComplete = complete;
        return this;
    }

    public DownloadService progress(Progress progress) {
        mProgress = progress;
        return this;
    }

    /**
     * Handle to the running request. It is null before start and after either callback fires, so
     * cancel then does nothing.
     */
    private Call _downloadCall;

    public void cancel() {
        Trys.run(() -> {
            if(_downloadCall != null) {
                _downloadCall.cancel();
            }
        });
    }

    public boolean isEmptyUrls() {
        return mUrlSet == null || mUrlSet.isEmpty();
    }

    /**
     * The URL returned is whichever one the HashSet iterates first, so the order is unspecified.
     * It is not removed; call removeUrl to move on to another candidate.
     */
    public String getNextUrl() {
        Iterator<String> iterator = mUrlSet == null || mUrlSet.isEmpty() ? null : mUrlSet.iterator();
        return iterator != null && iterator.hasNext() ? iterator.next() : null;
    }

    public boolean removeUrl(String url) {
        return url != null && mUrlSet != null && !mUrlSet.isEmpty() && mUrlSet.remove(url);
    }

    /**
     * Returns the first non-blank argument that is in the set. If none is and next is true, falls
     * back to any remaining URL, otherwise null; for example ("a", "b") with set {b, c} gives "b".
     */
    public String getUrlIfExists(boolean next, String... urls) {
        int l = urls == null ? 0 : urls.length;
        String tmp = null;
        for (int i = 0; i < l; i++) {
            tmp = urls[i];
            if(mUrlSet != null) {
                if (Strs.isNotBlank(tmp) && mUrlSet.contains(tmp)) {
                    return tmp;
                }
            }
        }
        return next && mUrlSet != null && !mUrlSet.isEmpty() ? getNextUrl() : null;
    }

    /**
     * Checks the URL first, then the file, and reports the first missing one through mComplete
     * without making any request.
     */
    public void start() {
        if(Strs.isBlank(mUrl)) {
            Trys.run(mComplete, Result.asNotOk(100, "Failed to download(Unknown URL)"));
        } else if(mFile == null) {
            Trys.run(mComplete, Result.asNotOk(101, "Failed to download(Unknown File)"));
        } else {
            _downloadCall = ApiHttps.download(mUrl, mFile.getPath(), async, new DownloadListener() {
                @Override
                public void onSuccess(Result<String> result) {
                    _downloadCall = null;
                    Trys.run(mComplete, result);
                }

                @Override
                public void onFailure(Result<String> result) {
                    _downloadCall = null;
                    Trys.run(mComplete, result);
                }

                // A progress listener that throws is only logged, so the download keeps running.
                @Override
                public void onProgress(long total, long length) {
                    if(mProgress != null) {
                        try {
                            mProgress.ing(total, length);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    public interface Progress {
        void ing(long total, long length);
    }
}
