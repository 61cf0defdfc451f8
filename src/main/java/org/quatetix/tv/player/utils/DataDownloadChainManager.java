/*
 * Downloads region data archives one region at a time from a list and stops at the first region
 * whose archive downloads, unzips and parses. Callbacks are registered fluently, then start()
 * walks the list using mIndex. After a failed region the continue predicate decides whether to try
 * the next one; otherwise the failure callback receives the result. A success moves the parsed
 * data into its version directory and reports the region and format, which ends the chain. One
 * DownloadService is reconfigured for every region, and cancel() acts on it.
 */
package org.quatetix.tv.player.utils;

import java.io.File;
import java.util.List;

import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.Callback2;
import org.quatetix.tv.support.IF2;
import org.quatetix.tv.support.enums.ErrorCode;
import org.quatetix.tv.support.type.Result;

public class DataDownloadChainManager {
    private DownloadService mDownloadService;
    private List<Region> mList;
    /**
     * Index of the next region to try; next() post-increments it, so once a download starts it
     * already points past the current region.
     */
    private int mIndex = 0;

    private Callback<Region> mStartCallback;
    /**
     * Predicate consulted after a failure; if it is absent or returns false, the chain stops and
     * onFailure fires.
     */
    private IF2<Result, Region> mContinueCallback;
    private DownloadService.Progress mProgressCallback;
    private Callback2<Result, Region> mFailureCallback;
    private Callback2<Region, StreamFileFormat> mSuccessCallback;

    /**
     * Cleared at the start of each download, so it only reflects cancel() calls made while the
     * current region is running.
     */
    private boolean cancel;
    /**
     * Passed to DownloadService for each download; defaults to true.
     */
    private boolean async = true;

    public DataDownloadChainManager(List<Region> list) {
        this.mList = list;
        this.mDownloadService = new DownloadService();
    }

    public DataDownloadChainManager(List<Region> list, boolean async) {
        this.mList = list;
        this.async = async;
        this.mDownloadService = new DownloadService();
    }

    public DataDownloadChainManager onStart(Callback<Region> callback) {
        this.mStartCallback = callback;
        return this;
    }

    public DataDownloadChainManager onContinue(IF2<Result, Region> callback) {
        this.mContinueCallback = callback;
        return this;
    }

    public DataDownloadChainManager onProgress(DownloadService.Progress progress) {
        this.mProgressCallback = progress;
        return this;
    }

    public DataDownloadChainManager onFailure(Callback2<Result, Region> callback) {
        this.mFailureCallback = callback;
        return this;
    }

    public DataDownloadChainManager onSuccess(Callback2<Region, StreamFileFormat> callback) {
        this.mSuccessCallback = callback;
        return this;
    }

    public DataDownloadChainManager async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * Restarts from the first region; with an empty list nothing runs and no callback fires.
     */
    public void start() {
        this.mIndex = 0;
        next();
    }

    public void cancel() {
        this.cancel = true;
        if (mDownloadService != null) {
            // Also stops the active transfer; with the flag set, a failure result goes to
            // onFailure instead of the next region.
            mDownloadService.cancel();
        }
    }

    private void next() {
        if (hasNext()) {
            download(mList.get(mIndex++));
        }
    }

    private boolean hasNext() {
        return this.mIndex < this.mList.size();
    }

    private void download(Region region) {
        this.cancel = false;
        String url = StreamCacheV2.getDownloadUrl(region.getId());
        // Temporary download target; unzipAndSaveFile deletes it once parsing succeeds.
        File tmpFile = StreamCacheV2.getTmpFile(region.getId(), true);
        if (mStartCallback != null) {
            mStartCallback.doWith(region);
        }
        mDownloadService
                .url(url).file(tmpFile).async(async)
                .progress(this::setProgress)
                .complete(result -> {
                    if (result.nok()) {
                        nextOrFailure(result, region);
                    } else {
                        StreamFileFormat format = unzipAndSaveFile(region, tmpFile, true);
                        if (format == null) {
                            // Reuses the download's result object to carry the parse error to the
                            // callbacks.
                            result.set(ErrorCode.OTHER.getCode(), "Failed to parse data file");
                            nextOrFailure(result, region);
                        } else {
                            onSuccess(region, format);
                        }
                    }
                })
                .start();
    }

    private void nextOrFailure(Result<String> result, Region region) {
        // Example with three regions: if the first fails, mIndex is 1 and hasNext is true, so the
        // predicate is asked. If the third fails, mIndex is 3, hasNext is false, and onFailure
        // fires whatever the predicate would say.
        if (!this.cancel && hasNext() && mContinueCallback != null
                && mContinueCallback.is(result, region)) {
            // The next region is scheduled through MessageHandler instead of being called
            // directly, so the new download starts outside the completion callback of the one that
            // just ended.
            MessageHandler.delay(1L, this::next);
        } else {
            onFailure(result, region);
        }
    }

    /**
     * Unzips, parses, then moves the data file into the directory named by its version. Any
     * throwable in these steps, including one caused by a null parse result, yields null. The zip
     * is deleted only when every step succeeded and clean is true.
     */
    private StreamFileFormat unzipAndSaveFile(Region region, File zip, boolean clean) {
        StreamFileFormat format = null;
        if (zip != null && zip.exists() && zip.isFile()) {
            try {
                File dataFile = StreamCacheV2.unzip(zip, region.getId());
                format = StreamCacheV2.parseFile(dataFile);
                dataFile = StreamCacheV2.removeToVersionDirectory(dataFile, format.getVersionName());
                format.setDataFile(dataFile);
                if (clean) {
                    zip.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                format = null;
            }
        }
        return format;
    }

    private void onFailure(Result result, Region region) {
        if (this.mFailureCallback != null) {
            this.mFailureCallback.doWith(result, region);
        }
    }

    private void onSuccess(Region region, StreamFileFormat format) {
        if (this.mSuccessCallback != null) {
            this.mSuccessCallback.doWith(region, format);
        }
    }

    private void setProgress(long total, long current) {
        if (this.mProgressCallback != null) {
            this.mProgressCallback.ing(total, current);
        }
    }
}
