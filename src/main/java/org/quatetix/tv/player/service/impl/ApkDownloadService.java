/*
 * Handles player APK entries in the chain of version services. When the delivered Setting allows
 * background APK downloads and the offered version code is newer than the running one, it makes
 * sure a valid APK for that version is in the cache directory, downloading it to a temporary file
 * if needed. Once an APK is in place, its path and version go into the TV preferences, an APK
 * recorded earlier at another path is deleted, and a broadcast announces the new file. Each branch
 * ends in chain.next(), either at once or from the download completion callback, so the dispatcher
 * moves on to the next service.
 */
package org.quatetix.tv.player.service.impl;

import com.elvishew.xlog.XLog;

import java.io.File;

import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.model.data.Setting;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.receiver.TVBroadcastReceiver;
import org.quatetix.tv.player.service.TVMainService;
import org.quatetix.tv.player.service.support.ServiceContext;
import org.quatetix.tv.player.service.support.ServiceDispatcher;
import org.quatetix.tv.player.service.support.VersionService;
import org.quatetix.tv.player.utils.Apks;
import org.quatetix.tv.player.utils.DownloadService;
import org.quatetix.tv.support.enums.SettingFlag;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * APK 文件下载处理服务
 */
public class ApkDownloadService implements VersionService {
    private static final String TAG = "【" + "APK.DOWN" + "】";

    /**
     * Kept between doService calls and holds the candidate URLs that have not yet been tried. Each
     * URL is removed after its attempt. The list is rebuilt only when this is null or empty, and
     * it is set to null once a newer APK has been saved.
     */
    private DownloadService mDownloadService;

    @Override
    public boolean isService(Version version) {
        return version != null && VersionType.PLAYER_APK.isCode(version.getType());
    }

    @Override
    public void doService(ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
        // If the download is not allowed, the chain continues here. Otherwise doCheckPlayerApk is
        // responsible for calling chain.next() on every one of its paths.
        if (canDownloadApk(context, version)) {
            doCheckPlayerApk(context, version, chain);
        } else {
            XLog.i("%s ignore download apk", TAG);
            chain.next();
        }
    }


    /**
     * 是否允许下载APK文件
     *
     * @param context 上下文参数
     * @param version 版本信息
     * @return true:可下载
     */
    private boolean canDownloadApk(ServiceContext context, Version version) {
        // Without a delivered Setting the option reads as 0, which fails the option >= 6 test
        // below.
        int option = getPlayer_upgrade_option();
        // Every condition must hold. For example, an offered code equal to
        // TVMainService.APK_VERSION_CODE gives false, and so does a device where
        // Apks.canInstallApk reports that installs are not possible.
        final boolean bRet = option >= 6 && version != null && version.isOk()
                && VersionType.PLAYER_APK.isCode(version.getType())               // 指定需要下载的APK类型
                && version.getCode() > TVMainService.APK_VERSION_CODE             // APK最新版本大于当前版本才下载
                && Apks.canInstallApk(context.getContext());

        final Setting setting = ApiContext.getInstance().getSetting();
        // Setting下发配置存在，同时打开允许后台下载APK开关时，才允许下载
        return bRet && setting != null && SettingFlag.ALLOW_BACKGROUND_DOWNLOAD_APK.isInBits(setting.getFlags());
    }

    /**
     * 检查APK下载情况
     *
     * @param context 上下文参数
     * @param version 版本信息
     * @param chain   服务流程控制
     */
    private void doCheckPlayerApk(ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
        final String apkFileName = VersionType.getPlayerApkName(version);
        final File apkFile = Apks.getApkDownloadFileAtCacheDir(context.getContext(), apkFileName);

        // A valid cached APK skips downloading. Preferences are rewritten only when the stored
        // path differs, so repeated checks of the same file do not resend the success broadcast.
        if (Apks.isApkFile(apkFile)) {
            final String lastApkFilePath = getLastApkFilePath(context);
            // 无上一次执行路径 或 上一次执行路径与当前文件路径不同
            if (Strs.isBlank(lastApkFilePath) || !lastApkFilePath.equals(apkFile.getAbsolutePath())) {
                XLog.i("%s doCheckPlayerApk(apk exists): apkFileName: %s, lastApkFilePath: %s, version: %d, APK_VERSION_CODE: %d",
                        TAG, apkFileName, lastApkFilePath, version.getCode(), TVMainService.APK_VERSION_CODE);

                // 保存当前APK文件和版本号到偏好存储
                setNewestApkVersion(context, version.getCode(), apkFile);
            }
            chain.next();
        } else {
            // Something sits at the APK's name but is not a valid APK, so it is removed before a
            // new download.
            if (apkFile.exists()) {
                Trys.delete(apkFile);
            }
            // Candidates are tried in this order: primary URL, backup URL, then a URL that
            // ApiContext builds from the version. Because the list is reused until it is empty, a
            // later call picks up with the URLs left over from earlier attempts.
            if (mDownloadService == null || mDownloadService.isEmptyUrls()) {
                (mDownloadService = new DownloadService())
                        .addUrl(version.getDwn_url())
                        .addUrl(version.getBak_url())
                        .addUrl(ApiContext.getInstance().getDownloadV1Url(version));
            }
            final String downloadUrl = mDownloadService
                    .getUrlIfExists(true, version.getDwn_url(), version.getBak_url());
            // No usable URL remains, so the chain continues without downloading.
            if (Strs.isBlank(downloadUrl)) {
                chain.next();
            } else {
                startDownload(downloadUrl, apkFile, context, chain);
            }
        }
    }

    /**
     * 开始下载APK文件
     *
     * @param downloadUrl 当前可用的下载地址
     * @param apkFile     APK文件
     * @param context     服务上下文参数
     * @param chain       服务流程控制
     */
    private void startDownload(String downloadUrl, File apkFile, ServiceContext context, ServiceDispatcher.Chain chain) {
        // The download goes to a ".tmp" name in the cache directory, so an unfinished download
        // never occupies the APK's own name. A leftover temp file from an earlier run is deleted
        // first.
        final File tmpFile = Apks.getApkDownloadFileAtCacheDir(context.getContext(), apkFile.getName() + ".tmp");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        XLog.i("%s Download apk start: path: %s, url: %s", TAG, tmpFile.getAbsolutePath(), downloadUrl);
        mDownloadService.url(downloadUrl).file(tmpFile);
        mDownloadService.complete(result -> {
            // The URL is dropped whether the attempt succeeded or failed, so a retry on a later
            // call moves on to the next candidate.
            mDownloadService.removeUrl(downloadUrl);

            final String path = result.getData() == null ? "" : result.getData();
            XLog.i("%s Download apk completed: ok: %b, msg: %s, path: %s, url: %s", TAG, result.ok(), result.getMsg(), path, downloadUrl);
            if (result.ok()) {
                doCheckDownloadedFile(path, apkFile, context);
            }

            // Runs after every completion, success or failure, so a failed download does not hold
            // up the rest of the chain.
            chain.next();
        });
        // Starts only after the URL, target file and completion callback are all set.
        mDownloadService.start();
    }

    /**
     * 检查下载的APK文件是否可用
     *
     * @param path    下载的文件路径
     * @param apkFile 需要保存的APK文件
     * @param context 服务上下文参数
     */
    private void doCheckDownloadedFile(String path, File apkFile, ServiceContext context) {
        try {
            final File downloadedFile = new File(path);

            final boolean isApkFile = Apks.isApkFile(downloadedFile);
            // The version code is read from the downloaded package itself. The file is accepted if
            // it is recognised as an APK or if a positive version code can be read from it.
            final long apkVersionCode = Apks.getApkFileVersionCode(context.getContext(), path);
            XLog.i("%s Download apk success: isApkFile: %b, apkVersionCode: %d, size: %d, path: %s",
                    TAG, isApkFile, apkVersionCode, downloadedFile.length(), path);

            if (isApkFile || apkVersionCode > 0) {
                // 仅保存版本号大于当前APK的版本
                if (apkVersionCode > TVMainService.APK_VERSION_CODE) {
                    // Clearing the downloader makes the next check build a fresh URL list instead
                    // of reusing the leftover one.
                    this.mDownloadService = null;
                    downloadedFile.renameTo(apkFile);

                    // 保存最新需要下载的APK版本信息
                    setNewestApkVersion(context, apkVersionCode, apkFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getPlayer_upgrade_option() {
        Setting setting = ApiContext.getInstance().getSetting();
        // Returns 0 when no Setting has been delivered yet.
        return setting == null ? 0 : setting.getPlayer_upgrade_option();
    }

    private String getLastApkFilePath(ServiceContext context) {
        return context.getTvPreferences().getNewest_apk_path();
    }

    private void setNewestApkVersion(ServiceContext context, long versionCode, File newApkFile) {
        try {
            // Versions not newer than the running one are ignored, so nothing is stored, deleted
            // or broadcast for them.
            if (versionCode > TVMainService.APK_VERSION_CODE) {
                final String lastApkPath = context.getTvPreferences().getNewest_apk_path();
                XLog.i("%s setNewestApkVersion: newApkPath: %s, lastApkPath: %s, version: %d, APK_VERSION_CODE: %d",
                        TAG, newApkFile.getAbsolutePath(), lastApkPath, versionCode, TVMainService.APK_VERSION_CODE);

                // The earlier APK is deleted only when its path differs from the new one.
                // Recording the same file a second time never deletes it.
                if (Strs.isNotBlank(lastApkPath) && !lastApkPath.equals(newApkFile.getAbsolutePath())) {
                    Trys.delete(new File(lastApkPath));
                }

                context.getTvPreferences().setNewest_apk_version_path(versionCode, newApkFile.getPath());

                // 发送APK下载完成后通知
                TVBroadcastReceiver.sendBroadcast(context.getContext(), "download_apk_success", "apk.path", newApkFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
