/*
 * Handles stream-file version entries by checking the live, VOD and series data files in turn and
 * downloading any that are missing, unreadable or outdated. The three checks are chained through
 * Runnable callbacks: each stream type's work triggers the next check, and the last one calls
 * chain.next(). A file counts as current only when both its stored version code and its name equal
 * the offered version's. An outdated file has only its own region downloaded again, while a
 * missing or broken file falls back to all known regions of that type, sorted by language. A
 * successful download resets the active region and data file and broadcasts the stream type.
 */
package org.quatetix.tv.player.service.impl;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.List;

import org.quatetix.tv.TVApplication;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.cache.StreamCacheV2;
import org.quatetix.tv.player.api.cache.StreamFileFormat;
import org.quatetix.tv.player.api.data.StreamFilePath;
import org.quatetix.tv.player.model.data.Region;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.receiver.TVBroadcastReceiver;
import org.quatetix.tv.player.service.support.ServiceContext;
import org.quatetix.tv.player.service.support.ServiceDispatcher;
import org.quatetix.tv.player.service.support.VersionService;
import org.quatetix.tv.player.utils.DataDownloadChainManager;
import org.quatetix.tv.support.enums.StreamType;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.utils.Files;
import org.quatetix.tv.support.utils.Lists;
import org.quatetix.tv.support.utils.Numbers;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 后台更新数据文件服务，具体数据文件下载完成后，主动触发通知
 */
public class StreamDataDownServiceV2 implements VersionService {
    private static final String TAG = "【" + "STR.DOWN" + "】";

    @Override
    public boolean isService(Version version) {
        boolean bRet = version != null && version.getCode() != null
                && VersionType.STREAM_FILE.isCode(version.getType());
        return bRet;
    }

    @Override
    public void doService(ServiceContext context, Version version, ServiceDispatcher.Chain chain) {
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
        // The nested callbacks fix the order LIVE, VOD, SERIES. Each check must run its Runnable,
        // or the later types and chain.next() never run.
        StreamFilePath path = ApiContext.getInstance().getStreamDataFilePath();
        check(context, path, StreamType.LIVE, version,
                () -> check(context, path, StreamType.VOD, version,
                        () -> check(context, path, StreamType.SERIES, version,
                                () -> chain.next())));
    }

    private void check(ServiceContext context, StreamFilePath sfp, StreamType st, Version version, Runnable r) {
        String filePath = sfp == null ? null : sfp.getPath(st);
        // No configured path, no file at the path, or a directory at the path all lead to
        // downloading the default regions. A directory is deleted first.
        if (Strs.isBlank(filePath)) {
            downloadDefault(context, st, r);
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            downloadDefault(context, st, r);
            return;
        }
        if (file.isDirectory()) {
            Files.deleteDirectory(file);
            downloadDefault(context, st, r);
            return;
        }
        try {
            StreamFileFormat sff = StreamCacheV2.parseFile(file);
            // Both the code and the name must match. A change in either one triggers a download,
            // even when the offered code is lower.
            boolean sc = Numbers.def(version.getCode()) == Numbers.def(sff.getVersionCode());
            boolean sn = Strs.def(sff.getVersionName()).equals(version.getName());
            if (sc && sn) {
                XLog.i("%s no need to download(same): regionId: %d, type: %d, version: %d, name: %s",
                        TAG, sff.getRegionId(), sff.getRegionType(), sff.getVersionCode(), sff.getVersionName());
                Trys.run(r);
            } else {
                XLog.i("%s need to download(changed): regionId: %d, type: %d, version: %d -> %d, name: %s -> %s",
                        TAG, sff.getRegionId(), sff.getRegionType(), sff.getVersionCode(), version.getCode(), sff.getVersionName(), version.getName());
                // Only the region recorded in the old file is fetched again, tagged with the
                // stream type being checked.
                Region region = new Region();
                region.setId(sff.getRegionId());
                region.setType(st.getCode());
                downloadRegion(context, st, Lists.of(region), r);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Files.deleteFile(file);
            downloadDefault(context, st, r);
        }
    }

    private void downloadDefault(ServiceContext context, StreamType st, Runnable r) {
        List<Region> src = ApiContext.getInstance().getRegions();
        // Keeps the non-null regions of this stream type. If none remain, the next check runs
        // without downloading.
        List<Region> copy = Lists.copy(src, v -> v != null && st.isCode(v.getType()));
        if (Lists.isEmpty(copy)) {
            Trys.run(r);
        } else {
            Region.sortByLang(ApiContext.getLanguage(), copy);
            downloadRegion(context, st, copy, r);
        }
    }

    private void downloadRegion(ServiceContext context, StreamType st, List<Region> regions, Runnable r) {
        // Both the failure and the success handler run r, so the next stream type is checked
        // whatever the outcome. On success, downloadSuccess runs first, in its own Trys.run call
        // separate from r.
        new DataDownloadChainManager(regions, false)
                .onContinue((result, region) -> {
                    XLog.w("%s Download continue: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d",
                            TAG, st.name(), region.getZh_name(), region.getId(), region.getLang(), region.getDef(), region.getSeq());
                    // The continue decision is the failed status of that region's result.
                    return result.nok();
                })
                .onFailure((result, region) -> {
                    XLog.e("%s Download failure: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d",
                            TAG, st.name(), region.getZh_name(), region.getId(), region.getLang(), region.getDef(), region.getSeq());
                    Trys.run(r);
                })
                .onSuccess((region, format) -> {
                    Trys.run(() -> downloadSuccess(context, st, region, format));
                    Trys.run(r);
                })
                .start();
    }

    private void downloadSuccess(ServiceContext context, StreamType type, Region region, StreamFileFormat format) {
        try {
            // The file is applied only when the region type stored in the downloaded format
            // matches the requested stream type. Otherwise nothing is switched or broadcast.
            if (type.isCode(format.getRegionType())) {
                XLog.i("%s Download success: regionId: %d/%d, type: %d(%s), version: %d, name: %s",
                        TAG, region.getId(), format.getRegionId(), format.getRegionType(), type.name(), format.getVersionCode(), format.getVersionName());
                // 切换当前直播源版本使用
                TVApplication.resetRegionAndDataFile(format);
                // 发送更新直播源通知事件
                TVBroadcastReceiver.sendBroadcast(context.getContext(), "download_data_success", "stream.type", Integer.toString(type.getCode()));
            }
        } catch (Throwable e) {
            // The exception is logged with the region details, and the caller still runs r
            // afterwards.
            e.printStackTrace();
            XLog.e("%s Download success process exception: type: %s, name: %s(%d), lang: %s, def: %d, seq: %d, msg: %s",
                    TAG, type.name(), region.getZh_name(), region.getId(), region.getLang(), region.getDef(), region.getSeq(), e.getMessage());
        }
    }

}
