/*
 * Handles stream-file version entries by keeping the StreamCache file for the offered version. If
 * the version code in preferences is at least the offered one and the cache file exists, it only
 * makes that file the active one when the recorded file differs. Otherwise it downloads from the
 * primary URL, the backup URL and a URL built by ApiContext into a temporary file. A finished
 * download is unpacked if it is a 7z or zip archive and renamed into place if not. Then the
 * version is switched, an older file is removed when its version name differs, and a broadcast is
 * sent. Every path ends in chain.next(), either directly or from the download callback.
 */
package org.quatetix.tv.player.service.impl;

import com.elvishew.xlog.XLog;

import java.io.File;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.cache.StreamCache;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.receiver.TVBroadcastReceiver;
import org.quatetix.tv.player.service.support.ServiceContext;
import org.quatetix.tv.player.service.support.ServiceDispatcher;
import org.quatetix.tv.player.service.support.VersionService;
import org.quatetix.tv.player.utils.DownloadService;
import org.quatetix.tv.player.utils.FileCompressor;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 后台更新数据文件服务，具体数据文件下载完成后，主动触发通知
 */
public class StreamDataDownServiceV1 implements VersionService {
    private static final String TAG = "【" + "STR.DOWN" + "】";

    /**
     * Reused between calls. It holds the URLs not yet tried, each removed after its attempt, and
     * is rebuilt only when null or empty.
     */
    private DownloadService mDownloadService;


    @Override
    public boolean isService(Version version) {
        // A version code is also required, because doCheckStreamDataFile unboxes it in a numeric
        // comparison.
        boolean bRet = version != null && version.getCode() != null
                && VersionType.STREAM_FILE.isCode(version.getType());
        return bRet;
    }

    @Override
    public void doService(ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
        // Checked again here, so a version this service cannot handle just passes the chain on.
        if (isService(version)) {
            doCheckStreamDataFile(context, version, chain);
        } else {
            chain.next();
        }
    }

    /**
     * 检查直播源文件
     *
     * @param context 服务上下文参数
     * @param version 直播源文件下载配置信息
     * @param chain   检查处理服务流程控制
     */
    private void doCheckStreamDataFile(ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
        // Gives -1 when nothing is recorded, so any offered code of 0 or more takes the download
        // branch.
        long currentDataVersion = getLastStreamDataVersion(context);
        getLastStreamDataVersionName(context);
        String currentDataVersionFile = getLastStreamDataFileName(context);

        final String fileName = StreamCache.getFileName(version);
        final File streamFile = StreamCache.getCacheFile(fileName);

        // For example, recorded 12 and offered 12 with the file present skips the download, while
        // offered 13 downloads even though a file exists. A recorded code higher than the offered
        // one also counts as current.
        if (currentDataVersion >= version.getCode() && streamFile.exists()) {
            XLog.i("%s doCheckStreamDataFile(exists): versionCode: %d, currentDataVersion: %d, fileName: %s, path: %s",
                    TAG, version.getCode(), currentDataVersion, fileName, streamFile.getAbsolutePath());
            // The active file is switched when no file is recorded, when the recorded file is
            // gone, or when it is a different file from the one for this version.
            final File lastStreamFile = Strs.isBlank(currentDataVersionFile) ? null : StreamCache.getCacheFile(currentDataVersionFile);
            if (lastStreamFile == null || !lastStreamFile.exists() || !lastStreamFile.getAbsolutePath().equals(streamFile.getAbsolutePath())) {
                // 直播源数据有效且存在，则切换当前使用的直播源数据
                setCurrentStreamDataVersionAndName(context, version);
            }
            chain.next();
        } else {
            XLog.i("%s doCheckStreamDataFile(download): versionCode: %d, currentDataVersion: %d, fileName: %s, path: %s",
                    TAG, version.getCode(), currentDataVersion, fileName, streamFile.getAbsolutePath());
            // URLs are tried in order: primary, backup, then one built by ApiContext. The list is
            // rebuilt only after it has been used up.
            if (mDownloadService == null || mDownloadService.isEmptyUrls()) {
                (mDownloadService = new DownloadService())
                        .addUrl(version.getDwn_url())
                        .addUrl(version.getBak_url())
                        .addUrl(ApiContext.getInstance().getDownloadV1Url(version));
            }
            final String downloadUrl = mDownloadService.getUrlIfExists(true, version.getDwn_url(), version.getBak_url());
            if (Strs.isBlank(downloadUrl)) {
                chain.next();
            } else {
                // 开始下载直播源数据文件
                startDownload(downloadUrl, streamFile, context, version, chain);
            }
        }

    }

    /**
     * 下载直播源数据文件
     *
     * @param downloadUrl 下载地址
     * @param streamFile  直播源数据文件
     * @param context     上下文参数
     * @param version     直播源版本数据
     * @param chain       检查处理服务流程控制
     */
    private void startDownload(String downloadUrl, File streamFile, ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
        // The temporary name comes from StreamCache, and any leftover temp file is deleted before
        // a new attempt.
        final File tmpFile = StreamCache.getTmpFile(streamFile.getName());
        if (tmpFile.exists()) {
            Trys.delete(tmpFile);
        }

        XLog.i("%s download stream data start: path: %s, url: %s", TAG, tmpFile.getAbsolutePath(), downloadUrl);
        mDownloadService.url(downloadUrl).file(tmpFile);
        mDownloadService.complete(result -> {
            // Removed after every attempt, so a later call moves on to the next candidate URL.
            mDownloadService.removeUrl(downloadUrl);

            final String path = result.getData() == null ? "" : result.getData();
            XLog.i("%s download stream data completed: ok: %b, msg: %s, path: %s, url: %s", TAG, result.ok(), result.getMsg(), path, downloadUrl);
            // A blank result path is skipped along with failures, so only a real downloaded file
            // is checked.
            if (result.ok() && Strs.isNotBlank(path)) {
                doCheckDownloadedFile(path, streamFile, version, context);
            }

            // Runs after success or failure alike, so the dispatcher always continues.
            chain.next();
        });
        mDownloadService.start();
    }

    /**
     * 检查下载的文件，支持7z、zip格式压缩包，以及直接的txt文件
     *
     * @param downloadPath 下载的文件路径
     * @param streamFile   保存的直播源文件地址
     * @param version      直播源版本信息
     * @param context      上下文参数
     */
    private void doCheckDownloadedFile(String downloadPath, File streamFile, Version version, ServiceContext context) {
        try {
            final File downloadFile = new File(downloadPath);
            if (downloadFile.exists()) {
                // The archive type is detected from the file, not its name. Archives are unpacked
                // into the stream file's directory, so the switch below only takes effect if the
                // unpacked content creates the expected file.
                if (FileCompressor.is7z(downloadFile)) {
                    XLog.i("%s download stream check(.7zip): version_name: %s, version_code: %d, downloaded_path: %s, stream_file: %s",
                            TAG, version.getName(), version.getCode(), downloadPath, streamFile.getAbsolutePath());
                    FileCompressor.extractFrom7z(downloadFile, streamFile.getParent());
                } else if (FileCompressor.isZip(downloadFile)) {
                    FileCompressor.uncompressFromZip(downloadFile, streamFile.getParent());
                    XLog.i("%s download stream check(.zip): version_name: %s, version_code: %d, downloaded_path: %s, stream_file: %s",
                            TAG, version.getName(), version.getCode(), downloadPath, streamFile.getAbsolutePath());
                } else {
                    // A file that is not an archive is treated as the stream data itself and moved
                    // onto the expected name.
                    downloadFile.renameTo(streamFile);
                    XLog.i("%s download stream check(.txt): version_name: %s, version_code: %d, downloaded_path: %s, stream_file: %s",
                            TAG, version.getName(), version.getCode(), downloadPath, streamFile.getAbsolutePath());
                }
                // Called on all three branches. It checks for itself that this version's file now
                // exists before switching to it.
                setCurrentStreamDataVersionAndName(context, version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上一次的直播源版本号
     *
     * @param context 上下文参数
     * @return 直播源版本号，不存在时返回-1
     */
    private long getLastStreamDataVersion(ServiceContext context) {
        final Long version = context.getTvPreferences().__getStreamDataVersion();
        // Gives -1 when preferences hold no version, which makes any offered version look newer.
        return version == null ? -1 : version;
    }

    /**
     * 获取上一次的直播源版本名称
     *
     * @param context 上下文参数
     * @return 直播源版本名称
     */
    private String getLastStreamDataVersionName(ServiceContext context) {
        return context.getTvPreferences().__getStreamDataVersionName();
    }

    /**
     * 获取最新的直播源版本号的文件名
     *
     * @param context 上下文参数
     * @return 直播源版本号对应的文件名
     */
    private String getLastStreamDataFileName(ServiceContext context) {
        return context.getTvPreferences().__getStreamDataVersionFile();
    }

    /**
     * 设置当前的直播源版本和文件名称，并删除旧的直播源文件
     *
     * @param context 上下文参数
     * @param version 直播源版本信息
     */
    private void setCurrentStreamDataVersionAndName(ServiceContext context, Version version) {
        // The file is derived from the version again instead of taken as a parameter, so nothing
        // happens unless that version's own cache file exists.
        final File streamFile = StreamCache.getCacheFile(StreamCache.getFileName(version));
        if (streamFile != null && streamFile.exists()) {
            final String lastVersionName = context.getTvPreferences().__getStreamDataVersionName();
            final String lastStreamDataVersionFile = context.getTvPreferences().__getStreamDataVersionFile();
            final File lastStreamDataFile = Strs.isBlank(lastStreamDataVersionFile) ? null : StreamCache.getCacheFile(lastStreamDataVersionFile);
            // The old file is removed only when it is a different path and its recorded version
            // name is non-blank and differs from the new name. For example, the same name under a
            // different file keeps the old file.
            if (lastStreamDataFile != null && !streamFile.getAbsolutePath().equals(lastStreamDataFile.getAbsolutePath())) {
                if (Strs.isNotBlank(lastVersionName) && !lastVersionName.equals(version.getName())) {
                    // 删除旧的直播源文件
                    StreamCache.remove(lastStreamDataVersionFile);
                }
            }
            // 切换当前直播源版本使用
            StreamCache.switchStreamDataVersion(version, context.getTvPreferences());

            // 发送更新直播源通知事件
            TVBroadcastReceiver.sendBroadcast(context.getContext(), "download_data_success");
        }
    }
}
