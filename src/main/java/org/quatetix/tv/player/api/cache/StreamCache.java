/*
 * Manages the on-disk stream data files and answers stream list requests from them. File names
 * come from VersionType for a data version, and files are resolved through the default
 * DataStorage; the chosen file name and version are kept in TVPreferences. initializing runs on a
 * new thread, removing stale files with clean and building indexes with buildStreamIndexes when
 * the recorded file exists, then reports success. getStreamList checks the usable file, serves a
 * page from StreamResultCache when the serialized parameters were seen before, and otherwise reads
 * the page from the file starting at the menu's byte offset, storing successful pages back into
 * StreamResultCache.
 */
package org.quatetix.tv.player.api.cache;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.util.Map;

import org.quatetix.tv.TVPreferences;
import org.quatetix.tv.player.api.ApiCallback;
import org.quatetix.tv.player.api.ApiContext;
import org.quatetix.tv.player.api.ApiParams;
import org.quatetix.tv.player.model.data.Stream;
import org.quatetix.tv.player.model.data.Version;
import org.quatetix.tv.player.model.query.StreamQuery;
import org.quatetix.tv.player.utils.DataStorage;
import org.quatetix.tv.support.Callback;
import org.quatetix.tv.support.enums.VersionType;
import org.quatetix.tv.support.type.Page;
import org.quatetix.tv.support.type.Result;
import org.quatetix.tv.support.utils.Strs;
import org.quatetix.tv.support.utils.Trys;

/**
 * 影视缓存
 */
public class StreamCache {

    private static final String TAG = "【StreamCache】";

    /**
     * 获取影视数据文件名称
     */
    public static String getFileName(Version dataVersion) {
        // Delegates naming to VersionType, so the per-version file name and the name matched by
        // clean both follow its scheme.
        String fileName = VersionType.getStreamDataFileName(dataVersion, false);
        return fileName;
    }

    public static File getCacheFile(final String _fileName) {
        File cacheFile = DataStorage.defaultStorage().createFile(_fileName);
        return cacheFile;
    }

    public static boolean isExists(final String filePath) {
        File cacheFile = getCacheFile(filePath);
        // Despite the parameter name, the argument is a file name resolved inside the default
        // storage; true only for an existing regular file, not a directory.
        return cacheFile != null && cacheFile.exists() && cacheFile.isFile();
    }

    public static File getTmpFile(String fileName) {
        // The temporary file sits next to the data file with ".tmp" appended, the suffix clean
        // looks for.
        return DataStorage.defaultStorage().createFile(fileName + ".tmp");
    }

    public static boolean remove(String dataFile) {
        try {
            if (Strs.isNotBlank(dataFile)) {
                File cacheFile = getCacheFile(dataFile);
                if (cacheFile != null && cacheFile.exists()) {
                    // Returns the result of delete; blank names, missing files and exceptions all
                    // give false.
                    return cacheFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void initializing(final TVPreferences spfs, Callback<Result> initCallback) {
        try {
            // The work runs on a new thread so file cleanup and index building stay off the
            // caller's thread; initCallback is therefore invoked from that thread.
            new Thread(() -> {
                StreamCache.clean(spfs);
                String initUseCacheFileName = spfs.__getStreamDataVersionFile();
                if (Strs.isNotBlank(initUseCacheFileName)) {
                    File useCacheFile = StreamCache.getCacheFile(initUseCacheFileName);
                    XLog.d("%s initializing: usedCacheFileName: %s", TAG, initUseCacheFileName);
                    if (useCacheFile != null && useCacheFile.exists() && useCacheFile.isFile()) {
                        // Indexes are built only when the recorded data file still exists, yet the
                        // success result below is sent in every case that reaches it.
                        buildStreamIndexes();
                    }
                }
                Trys.run(TAG, "initializing", initCallback, Result.asOk());
            }).start();
        } catch (Exception e) {
            // Only a failure to create or start the thread lands here, and then initCallback is
            // never called.
            e.printStackTrace();
        }
    }

    public static boolean switchStreamDataVersion(Version version, TVPreferences spfs) {
        if (spfs != null) {
            String newCacheFileName = StreamCache.getFileName(version);
            File newCacheFile = StreamCache.getCacheFile(newCacheFileName);
            // The preference switch happens only when the file for the new version is already on
            // disk, so a version cannot become current before its data is downloaded.
            if (newCacheFile != null && newCacheFile.exists()) {
                spfs.__setCurrentStreamDataVersionAndName(version.getCode(), version.getName(), newCacheFileName);
                return true;
            }
        }
        return false;
    }

    public static void clean(final TVPreferences spfs) {
        try {
            File rootDir = DataStorage.defaultStorage().getRootDir();
            final String dataVersionName = spfs.__getStreamDataVersionName();
            final String dataVersionFile = spfs.__getStreamDataVersionFile();
            XLog.d("%s clean files(start...): dataVersionName: %s, dataVersionFile: %s, rootDir: %s",
                    TAG, dataVersionName, dataVersionFile, rootDir.getAbsolutePath());
            if (rootDir != null) {
                File[] files = rootDir.listFiles();
                int size = files == null ? 0 : files.length;
                for (int i = 0; i < size; i++) {
                    File f = files[i];
                    String fileName = f.getName();
                    // Only regular files whose names start with "StreamData-" are touched;
                    // anything else in the root directory is left alone.
                    if (f.isFile() && fileName.startsWith("StreamData-")) {
                        // Leftover temporary files are deleted whatever their version.
                        if (fileName.endsWith(".txt.tmp")) {
                            f.delete();
                            XLog.d("%s delete files(tmp file): file: %s", TAG, f.getAbsolutePath());
                        } else if (!fileName.equals(dataVersionFile)) {
                            // Other data files are kept while they contain the current version
                            // name; e.g. with version name "X", "StreamData-X.txt" stays and
                            // "StreamData-Y.txt" is deleted, and nothing is deleted when the
                            // version name is blank.
                            if (Strs.isNotBlank(dataVersionName) && (fileName.indexOf(dataVersionName) == -1)) {
                                f.delete();
                                XLog.d("%s delete files(old file): " +
                                                "current-data-version-name: %s, file-name: %s, file-path: %s",
                                        TAG, dataVersionName, fileName, f.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getUseCacheFile() {
        try {
            String dataFile = null;
            if (Strs.isBlank(dataFile))
                return null;

            File useCacheFile = DataStorage.defaultStorage().createFile(dataFile);
            boolean canUse = useCacheFile != null
                    && useCacheFile.exists()
                    && useCacheFile.isFile();
            // Returns null rather than a File object when the path is missing or is not a regular
            // file.
            return canUse ? useCacheFile : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean canUseCache() {
        // Cache use requires both that real-time API access is off and that a usable data file is
        // found.
        return !ApiContext.getInstance().isRealTimeAccessApis() &&
                getUseCacheFile() != null;
    }

    public static synchronized void buildStreamIndexes() {
        try {
            File useCacheFile = getUseCacheFile();
            if (useCacheFile != null) {
                // 检查缓存文件
                StreamResultCache.checkCacheFile(useCacheFile);
                // 重新加载索引数据
                StreamResultCache.buildIndexes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getStreamList(ApiContext context,
                                     Map<String, String> p,
                                     ApiCallback<Page<Stream>> streamCallback) {
        long st = System.currentTimeMillis();
        try {
            // 获取影视
            File useCacheFile = getUseCacheFile();

            // The default page carries the page info from the request parameters and is returned
            // empty when there is no usable file.
            Page<Stream> defRs = ApiParams.newPage(p);
            if (useCacheFile == null) {
                // 直接返回空数据和请求参数中当前请求的页码信息
                Trys.run(streamCallback, Result.asOk(defRs));
                return;
            }
            // 检查缓存文件
            StreamResultCache.checkCacheFile(useCacheFile);
            // 参数序列化
            String key = ApiParams.serialize(p, true);
            // 先从缓存中加载
            Page<Stream> streamPage = StreamResultCache.get(key);
            if (streamPage != null) {
                Trys.run(streamCallback, Result.asOk(streamPage));
            } else {
                // 从磁盘中加载
                final StreamQuery streamQuery = ApiParams.to_stream_query(p);
                // The start offset from the menu index lets the reader begin at the menu's data
                // instead of at the start of the file.
                long startBytes = StreamResultCache.getMenuStartBytes(streamQuery.getMenu_id());
                StreamFileReader.readFile(
                        useCacheFile,
                        p.get("lang"),
                        defRs,
                        streamQuery,
                        startBytes,
                        (res) -> {
                            Page<Stream> filePage = res.getData();
                            XLog.i("【StreamCode】 Read from file: menu_id: %d, start_bytes %d, cost: %dms",
                                    streamQuery.getMenu_id(),
                                    startBytes,
                                    System.currentTimeMillis() - st);
                            // Only successful pages are cached, so a failed read is retried from
                            // the file on the next request.
                            if (res.ok()) {
                                // 存的是当前请求的那一页返回的数据
                                StreamResultCache.add(key, res.getData());
                            }
                            // The reader's result, ok or not, is passed on to the caller
                            // unchanged.
                            Trys.run(streamCallback, res);
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown on this thread becomes a 500 not-ok result instead of leaving
            // the callback uncalled.
            Trys.run(streamCallback, Result.asNotOk(500, "Failed to fetch stream"));
        } finally {
            // Runs on every path and logs the time spent in this method.
            XLog.i("【StreamCode】 getStreamList cost: %dms", System.currentTimeMillis() - st);
        }
    }
}
