package org.quatetix.tv.support;

import org.quatetix.tv.support.type.Result;

/**
 * The interface Download listener.
 */
public interface DownloadListener {
    /**
     * 执行进度
     *
     * @param downloaded          the downloaded
     * @param totalContentLengthOf the total content length of
     */
    default void onProgress(long downloaded, long totalContentLengthOf) {
    }

    /**
     * 下载成功
     *
     * @param result the result
     */
    void onSuccess(Result<String> result);

    /**
     * 下载错误
     *
     * @param errorResult the error result
     */
    void onFailure(Result<String> errorResult);
}
